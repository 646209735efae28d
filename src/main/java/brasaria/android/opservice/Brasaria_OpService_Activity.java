/*
 * Hosts the customer-service web page: onCreate builds a WebView, hands it to the Entry singleton
 * for its JavaScript setup, then loads the URL from a string resource. The static field exposes
 * the live activity so bridge calls can reach its UI thread.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * 客服页面: 在 WebView 中显示客服服务器的页面, 并把 WebView 交给 Brasaria_OpService_Entry
 */
public class Brasaria_OpService_Activity extends Activity {
	public static Brasaria_OpService_Activity mOpService_Activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOpService_Activity = this;
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// Registered before loadUrl, so the page's script finds the bridge when it runs.
		Brasaria_OpService_Entry.getInstance().setWebView(webView);
		webView.loadUrl(Brasaria_GetResId.GetString(this, "brasaria_opservice_url"));
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the field, so it is cleared only when it
		// still points here.
		if (mOpService_Activity == this) {
			mOpService_Activity = null;
		}
		super.onDestroy();
	}
}
