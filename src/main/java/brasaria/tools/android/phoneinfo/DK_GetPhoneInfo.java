/*
 * Collects device and network facts for an Activity, including OS version, model, brand, screen
 * size, user agent, SIM operator, IMEI, phone number, MAC address and a device UDID. getInstance
 * builds one shared instance from the first Activity it receives and keeps that Activity's
 * telephony and connectivity services for all later calls. The UDID tries android_id, then the
 * telephony device ID, then a random UUID persisted under external storage, then the build serial.
 * Reads of phone state are gated by permission checks that pass without asking below API 23.
 * Several getters catch failures and return a default string instead of throwing.
 */
package brasaria.tools.android.phoneinfo;

import android.annotation.SuppressLint;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

public class DK_GetPhoneInfo
{
  /**
   * Name of the file under SD_Path that holds the persisted random UUID.
   */
  private static final String RandomUUIDFileName = "UUIDFile";
  /**
   * Appended to the external storage root by both the read and the save helper, so they always use
   * the same directory.
   */
  private static final String SD_Path = "/DCIM/data/o_our/";
  /**
   * Set once by getInstance and never replaced, so later Activities passed to getInstance are
   * ignored.
   */
  private static DK_GetPhoneInfo mDK_GetPhoneInfo;
  private static final String mTag = "op_android_sdk";
  private Activity mActivity;
  private ConnectivityManager mConnectivityManager;
  private TelephonyManager mTelephonyManager;

  public DK_GetPhoneInfo(Activity activity)
  {
    this.mActivity = activity;
    this.mTelephonyManager = (TelephonyManager)this.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    this.mConnectivityManager = (ConnectivityManager)this.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  /**
   * Reads the whole file one byte at a time. It returns null when storage is not mounted, the file
   * is missing or empty, or any read throws, and getRandomUUID treats null as meaning no UUID has
   * been saved yet.
   */
  private byte[] GetDataFromSD(String fileName)
  {
    String sdPath = GetSDCardPath();
    if (sdPath == null)
      return null;
    try
    {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      String dirPath = sdPath + SD_Path;
      File file = new File(dirPath + fileName);
      FileInputStream inputStream = new FileInputStream(file);
      while (true)
      {
        int read = inputStream.read();
        if (read == -1)
          break;
        outputStream.write(read);
      }
      // An empty file counts as absent, so a blank saved UUID is regenerated rather than returned.
      byte[] data = outputStream.size() > 0 ? outputStream.toByteArray() : null;
      outputStream.close();
      inputStream.close();
      return data;
    }
    catch (Exception e)
    {
      Log.i("msg", "GetDataFromSD is err,e == " + e);
    }
    return null;
  }

  /**
   * Both SD helpers treat the null returned for unmounted storage as failure.
   */
  private String GetSDCardPath()
  {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      return Environment.getExternalStorageDirectory().toString();
    return null;
  }

  /**
   * Creates the directory tree and the file if they are absent, then overwrites the file with
   * data. It returns true only when the whole write completes; any exception yields false.
   */
  private boolean SaveDataToSD(byte[] data, String fileName)
  {
    String sdPath = GetSDCardPath();
    if (sdPath != null)
    {
      try
      {
        String dirPath = sdPath + SD_Path;
        File dir = new File(dirPath);
        File file = new File(dirPath + fileName);
        if (!dir.exists())
        {
          Log.i("msg", "create DataFilePath");
          dir.mkdirs();
        }
        if (!file.exists())
        {
          Log.i("msg", "create DataFilePath/" + fileName);
          file.createNewFile();
        }
        FileOutputStream outputStream = new FileOutputStream(file);
        outputStream.write(data);
        outputStream.close();
        return true;
      }
      catch (Exception e)
      {
        Log.i("msg", "SaveDataToSD is err,e == " + e);
      }
    }
    return false;
  }

  /**
   * Below Android 6.0, permissions are granted at install, so no runtime check is made.
   */
  private boolean checkREAD_PHONEPermission()
  {
    // getAndroidVersion returns SDK_INT as text. Parsing it back gives, for example, 22, which is
    // below M (23), so the check passes without a runtime query.
    return (Integer.parseInt(getAndroidVersion()) < Build.VERSION_CODES.M) || (this.mActivity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
  }

  private boolean check_WRITE_EXTERNAL_STORAGE_Permission()
  {
    return (Integer.parseInt(getAndroidVersion()) < Build.VERSION_CODES.M) || (this.mActivity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * The activity argument is used only on the first call; every later call returns the same
   * instance.
   */
  public static DK_GetPhoneInfo getInstance(Activity activity)
  {
    if (mDK_GetPhoneInfo == null)
      mDK_GetPhoneInfo = new DK_GetPhoneInfo(activity);
    return mDK_GetPhoneInfo;
  }

  @SuppressLint({"DefaultLocale"})
  private String getMacAddress()
  {
    String mac = null;
    try
    {
      Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
      InputStreamReader inputReader = new InputStreamReader(process.getInputStream());
      LineNumberReader lineReader = new LineNumberReader(inputReader);
      String line = lineReader.readLine();
      if (line != null)
      {
        mac = line.trim();
        Log.i("msg", "getMacAddress from wlan0, mac == " + mac);
      }
      lineReader.close();
      process.destroy();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.e("msg", "getMacAddress from wlan0, Exception ex == " + e);
    }
    // Fall back to the ethernet interface when wlan0 gave no usable address
    if ((mac == null) || ("".equals(mac)) || ("00:00:00:00:00:00".equals(mac)) || ("02:00:00:00:00:00".equals(mac)))
    {
      try
      {
        // A result shorter than 17 characters throws here and is caught below, so mac keeps
        // whatever wlan0 gave.
        mac = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
        Log.i("msg", "getMacAddress from eth0, mac == " + mac);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        Log.e("msg", "getMacAddress from eth0, Exception ex == " + e);
      }
    }
    return mac;
  }

  /**
   * Keeps the same UUID across calls by saving it on first use. It returns an empty string when
   * the write-permission check fails or the save fails, and getDeviceUdid then falls back to a
   * serial-based UUID.
   */
  private String getRandomUUID()
  {
    String uuid;
    if (!check_WRITE_EXTERNAL_STORAGE_Permission())
    {
      uuid = "";
    }
    else
    {
      byte[] data = GetDataFromSD(RandomUUIDFileName);
      if (data != null)
      {
        // Decoded with the default charset, matching the getBytes() call used when saving.
        uuid = new String(data);
      }
      else
      {
        uuid = UUID.randomUUID().toString();
        if (!SaveDataToSD(uuid.getBytes(), RandomUUIDFileName))
          uuid = "";
      }
    }
    return uuid;
  }

  /**
   * Reads in 1024-char chunks until end of stream. IOException reaches the caller, where
   * getMacAddress catches it.
   */
  private String loadFileAsString(String path)
    throws IOException
  {
    StringBuffer buffer = new StringBuffer(1000);
    BufferedReader reader = new BufferedReader(new FileReader(path));
    char[] chars = new char[1024];
    while (true)
    {
      int read = reader.read(chars);
      if (read == -1)
        break;
      buffer.append(String.valueOf(chars, 0, read));
    }
    reader.close();
    return buffer.toString();
  }

  @SuppressLint({"DefaultLocale"})
  public boolean ApnIsNet()
  {
    boolean isNet = false;
    // An APN name containing "wap" marks a WAP-only connection.
    String extraInfo = this.mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo();
    if (extraInfo != null)
      extraInfo = extraInfo.toLowerCase();
    if ((extraInfo == null) || (extraInfo.indexOf("wap") < 0))
      isNet = true;
    return isNet;
  }

  public boolean MobileNetIsEnable()
  {
    // True only for a connected mobile network, not merely one that is switched on.
    return this.mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
  }

  public boolean NetworkIsAvailable()
  {
    NetworkInfo activeNetworkInfo = this.mConnectivityManager.getActiveNetworkInfo();
    // The active network must exist, be connected and report itself available.
    return (activeNetworkInfo != null) && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) && (activeNetworkInfo.isAvailable());
  }

  public boolean WifiNetIsEnable()
  {
    return this.mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
  }

  public String getAndroidVersion()
  {
    // Returns the number as decimal text, for example "23", which the permission checks parse back
    // to an int.
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  /**
   * Returns "2" when telephony reports no phone radio and "1" otherwise. "0" is returned only if
   * the query throws.
   */
  public String getDeviceType()
  {
    String type = "0";
    try
    {
      if (this.mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
        type = "2";
      else
        type = "1";
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return type;
  }

  /**
   * Any exception leaves udid at whatever value it held so far, which may still be empty.
   */
  public String getDeviceUdid()
  {
    String udid = "";
    try
    {
      String androidId = Settings.Secure.getString(this.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
      // A missing android_id and this one shared value are not used as the source; every other
      // value, including a per-device one, goes through the name-based UUID.
      if ((androidId != null) && (!"9774d56d682e549c".equals(androidId)))
      {
        // A name-based UUID is deterministic, so the same android_id always produces the same
        // udid.
        udid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
      }
      else
      {
        String deviceId = null;
        if (checkREAD_PHONEPermission())
          deviceId = this.mTelephonyManager.getDeviceId();
        if (deviceId != null)
          udid = UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8")).toString();
        else
          udid = getRandomUUID();
        // getRandomUUID returns empty when it cannot save, so the serial becomes the last source.
        if ((udid == null) || ("".equals(udid)))
          udid = UUID.nameUUIDFromBytes(getSERIAL().getBytes("UTF-8")).toString();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.e("msg", "getDeviceUdid is error, e == " + e);
    }
    return udid;
  }

  public String getFirmwareOS()
  {
    Log.e(mTag, "android version == " + Build.VERSION.RELEASE);
    return Build.VERSION.RELEASE;
  }

  /**
   * The codes are "0" for no connection, "1" for Wi-Fi, "2" for mobile internet and "3" for a
   * mobile WAP APN. Devices of type "2" are checked only for Wi-Fi.
   */
  public String getNetState()
  {
    String state = "0";
    if (getDeviceType().equals("2"))
    {
      if (WifiNetIsEnable())
        state = "1";
    }
    else if (WifiNetIsEnable())
    {
      state = "1";
    }
    else if (MobileNetIsEnable())
    {
      if (ApnIsNet())
        state = "2";
      else
        state = "3";
    }
    return state;
  }

  public String getPhoneBrand()
  {
    Log.e(mTag, "brand = " + Build.BRAND);
    return Build.BRAND;
  }

  /**
   * Returns an empty string when the permission check fails or the call throws; otherwise it
   * returns exactly what getDeviceId gives.
   */
  public String getPhoneIMEI()
  {
    String imei = "";
    if (checkREAD_PHONEPermission())
    {
      try
      {
        imei = this.mTelephonyManager.getDeviceId();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    Log.e(mTag, "imei == " + imei);
    return imei;
  }

  public String getPhoneIMSI()
  {
    // Always returns an empty string.
    return "";
  }

  /**
   * Tries WifiManager first and then getMacAddress. A candidate is accepted only if it has 17
   * characters and is neither rejected value; otherwise the result is an empty string.
   */
  public String getPhoneMAC()
  {
    try
    {
      String mac = ((WifiManager)this.mActivity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
      if ((mac != null) && (mac.length() == 17) && (!"00:00:00:00:00:00".equals(mac)) && (!"02:00:00:00:00:00".equals(mac)))
      {
        Log.e(mTag, "mac == " + mac);
        return mac;
      }
      mac = getMacAddress();
      if ((mac != null) && (mac.length() == 17) && (!"00:00:00:00:00:00".equals(mac)) && (!"02:00:00:00:00:00".equals(mac)))
      {
        Log.e(mTag, "mac == " + mac);
        return mac;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    Log.e(mTag, "mac == ");
    return "";
  }

  public String getPhoneModel()
  {
    Log.e(mTag, "model = " + Build.MODEL);
    return Build.MODEL;
  }

  public String getPhoneNumber()
  {
    String number = "";
    if (checkREAD_PHONEPermission())
    {
      try
      {
        number = this.mTelephonyManager.getLine1Number();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Normalises a missing number or "0" to an empty string.
      if ((number == null) || ("0".equals(number)))
        number = "";
    }
    Log.e(mTag, "phonenumber == " + number);
    return number;
  }

  public String getPhoneUA()
  {
    String userAgent = "";
    try
    {
      // Creates a WebView only to read its default user agent; if creation or the read throws, an
      // empty string is returned.
      WebView webView = new WebView(this.mActivity);
      userAgent = webView.getSettings().getUserAgentString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    Log.e(mTag, "ua = " + userAgent);
    return userAgent;
  }

  @SuppressLint({"NewApi"})
  public String getSERIAL()
  {
    String serial = "";
    try
    {
      serial = Build.SERIAL;
    }
    catch (Exception e)
    {
      Log.e("msg", "getSERIAL is error, e == " + e);
    }
    Log.e(mTag, "serial == " + serial);
    return serial;
  }

  public String getScreenSize()
  {
    DisplayMetrics metrics = new DisplayMetrics();
    this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    // Width and height are in pixels from the default display, so 1080 by 1920 gives "1080*1920".
    return String.valueOf(width) + "*" + height;
  }

  public String getSimType()
  {
    String simType = "0";
    try
    {
      // Returns the SIM operator code as reported; "0" remains only if the call throws.
      simType = this.mTelephonyManager.getSimOperator();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    Log.e(mTag, "simtype == " + simType);
    return simType;
  }
}
