/*
 * Shows a toast; the duration goes straight to Toast, where 0 is short and 1 is long.
 */
package brasaria.android.view;

import android.content.Context;
import android.widget.Toast;

public class Brasaria_Toast {

	/**
	 * duration: 0 短时间显示, 1 长时间显示
	 */
	public static void makeText(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
