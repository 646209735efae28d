/*
 * Links the customer-service page with native UI. The activity registers its WebView here, and
 * setWebView enables JavaScript and exposes this object to the page. Page script calls
 * showReplyEvaluate, which parses the service item and shows the evaluation dialog on the
 * activity's UI thread. getServiceItem, hideReplyDialog and reloadWebView then give other code the
 * parsed item, a way to close the dialog and a way to refresh the page.
 */
package brasaria.android.opservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * 客服入口: 打开客服页面; 页面通过 JavaScript 接口 "brasaria_opservice" 请求显示问题回复评价框
 */
public class Brasaria_OpService_Entry {
	private static Brasaria_OpService_Entry mEntry;
	private WebView mWebView;
	private JSONObject mServiceItem;
	private Brasaria_OpService_Question_Reply_Evaluate mReplyDialog;

	/**
	 * Created on first call and shared from then on.
	 */
	public static Brasaria_OpService_Entry getInstance() {
		if (mEntry == null) {
			mEntry = new Brasaria_OpService_Entry();
		}
		return mEntry;
	}

	// 打开客服页面
	public void openService(Context context) {
		context.startActivity(new Intent(context, Brasaria_OpService_Activity.class));
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	void setWebView(WebView webView) {
		mWebView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "brasaria_opservice");
	}

	/**
	 * 页面调用: 显示问题回复评价框
	 * qId 问题id, index 分页索引, reloadUrl 提交后重新加载的地址, serviceItem 含 reasonList 的服务项 (JSON)
	 */
	@JavascriptInterface
	public void showReplyEvaluate(final String qId, final String index, final String reloadUrl, final String serviceItem) {
		// Bridge methods run off the UI thread, so the dialog is built through runOnUiThread. The
		// activity must be live at that point.
		final Brasaria_OpService_Activity activity = Brasaria_OpService_Activity.mOpService_Activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mServiceItem = new JSONObject(serviceItem);
				} catch (JSONException e) {
					// Invalid JSON leaves the item null rather than throwing, so readers of
					// getServiceItem must handle null.
					mServiceItem = null;
				}
				mReplyDialog = new Brasaria_OpService_Question_Reply_Evaluate(activity,
						Brasaria_GetResId.GetId(activity, "brasaria_dialog_style_notitle", "style"), qId, index, reloadUrl);
				mReplyDialog.show();
			}
		});
	}

	public JSONObject getServiceItem() {
		return mServiceItem;
	}

	// 隐藏评价弹出框
	public void hideReplyDialog() {
		if (mReplyDialog != null && mReplyDialog.isShowing()) {
			mReplyDialog.dismiss();
		}
		// Cleared even when the dialog was already closed, so a second call does nothing.
		mReplyDialog = null;
	}

	public void reloadWebView(String url) {
		// Until the activity has registered a WebView, a reload is skipped.
		if (mWebView != null) {
			mWebView.loadUrl(url);
		}
	}
}
