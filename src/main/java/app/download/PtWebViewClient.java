/*
 * Makes the WebView load every followed link itself instead of passing it to another app, and logs
 * page load errors under the activity's name.
 */
package app.download;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the page inside PtWebView's WebView.
 */
public class PtWebViewClient extends WebViewClient {
	private final Activity activity;

	public PtWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loadUrl tells the WebView that the navigation has been handled
		// here.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		HallDebugLog.error(activity.getLocalClassName(), "load failed " + errorCode + " " + description + " " + failingUrl);
	}
}
