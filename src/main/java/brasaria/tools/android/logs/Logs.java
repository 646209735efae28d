/*
 * Sends debug, info, verbose and warning messages to android.util.Log only when either static flag
 * is set; error messages are always written.
 */
package brasaria.tools.android.logs;

import android.util.Log;

public class Logs
{
  /**
   * Both flags start off, so only e() produces output until a caller sets one of them.
   */
  public static boolean isShowLog = false;
  public static boolean isShowLog_1 = false;

  public static void d(String tag, String msg)
  {
    if ((isShowLog) || (isShowLog_1)) {
      Log.d(tag, msg);
    }
  }

  public static void e(String tag, String msg)
  {
    Log.e(tag, msg);
  }

  public static void i(String tag, String msg)
  {
    if ((isShowLog) || (isShowLog_1)) {
      Log.i(tag, msg);
    }
  }

  public static void v(String tag, String msg)
  {
    if ((isShowLog) || (isShowLog_1)) {
      Log.v(tag, msg);
    }
  }

  public static void w(String tag, String msg)
  {
    if ((isShowLog) || (isShowLog_1)) {
      Log.w(tag, msg);
    }
  }
}
