/*
 * Keeps at most one progress dialog. Showing a new one first dismisses the previous one, and
 * stop_Loading dismisses it and drops the reference.
 */
package brasaria.android.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载提示框
 */
@SuppressWarnings("deprecation")
public class Brasaria_Loading {
	private static ProgressDialog mLoading;

	public static void show_Loading(Context context, String message, boolean cancelable) {
		stop_Loading();
		mLoading = new ProgressDialog(context);
		mLoading.setMessage(message);
		mLoading.setCancelable(cancelable);
		mLoading.show();
	}

	public static void stop_Loading() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
		mLoading = null;
	}
}
