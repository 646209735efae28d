/*
 * Posts a question's close-evaluation to the customer-service server. getInstance records the
 * latest activity. closeQuestionEvaluate builds a URL-encoded form body and sends it on a new
 * thread. It then reads the whole response as UTF-8 JSON and delivers Success or Fail on that
 * activity's UI thread.
 */
package brasaria.android.opservice;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

/**
 * 客服服务器请求, 回调在 UI 线程上执行
 */
public class Brasaria_OpService_Net {
	private static Brasaria_OpService_Net mNet;
	private Activity mActivity;

	public static Brasaria_OpService_Net getInstance(Activity activity) {
		if (mNet == null) {
			mNet = new Brasaria_OpService_Net();
		}
		// Replaced on every call, so each request uses the activity most recently passed in.
		mNet.mActivity = activity;
		return mNet;
	}

	/*
	 * 提交关闭问题评价; 服务器返回 code 为 0 表示成功, 拒绝或网络错误时回调 Brasaria_Fail
	 */
	public void closeQuestionEvaluate(String qId, String index, String solve, String otherProblem,
			final Brasaria_OpServiceCallBack callBack) {
		// Copied to a local, so a later getInstance call cannot change which activity delivers
		// this request's callback.
		final Activity activity = mActivity;
		final String url = Brasaria_GetResId.GetString(activity, "brasaria_opservice_url") + "/closeQuestionEvaluate";
		final String params = "qId=" + encode(qId) + "&index=" + encode(index) + "&solve=" + encode(solve)
				+ "&otherProblem=" + encode(otherProblem);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(params.getBytes("UTF-8"));
					out.close();
					// For statuses of 400 and above the error stream is read, so a server's error
					// body can still be parsed and passed to Brasaria_Fail.
					InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int n; (n = in.read(buf)) > -1;) {
						body.write(buf, 0, n);
					}
					in.close();
					json = new JSONObject(body.toString("UTF-8"));
				} catch (Exception e) {
					Logs.i("info", "closeQuestionEvaluate e = " + e);
				}
				// Any exception, including a body that is not JSON, leaves this null.
				final JSONObject result = json;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Example: {"code":0} goes to Success; {"code":1}, a missing code (read as
						// -1) or a null result goes to Fail.
						if (result != null && result.optInt("code", -1) == 0) {
							callBack.Brasaria_Success(result);
						} else {
							callBack.Brasaria_Fail(result);
						}
					}
				});
			}
		}).start();
	}

	private static String encode(String value) {
		try {
			// Null is sent as an empty value, for example "solve=", never as the text "null".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
