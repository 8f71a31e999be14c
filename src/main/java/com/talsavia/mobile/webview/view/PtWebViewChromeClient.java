/*
 * Chrome client for PtWebView. It shows JavaScript alerts as native dialogs that can't be
 * cancelled, and hides the loading overlay when page progress reaches 100.
 */
package com.talsavia.mobile.webview.view;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PtWebViewChromeClient extends WebChromeClient {
	final PtWebView webActivity;

	PtWebViewChromeClient(final PtWebView webActivity) {
		this.webActivity = webActivity;
	}

	@Override
	public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
		new AlertDialog.Builder(webActivity)
			.setTitle("javaScript dialog")
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new ChromeDialogClickListener(this, result))
			.setCancelable(false)
			.create()
			.show();
		// Returning true makes this dialog the handler for the alert. The page waits until
		// ChromeDialogClickListener confirms the result, and setCancelable(false) leaves OK as the
		// only way to close it.
		return true;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Only exactly 100 hides the overlay, and nothing here shows it again.
		if(100 == newProgress) {
			webActivity.loadingView.setAnimation(null);
			webActivity.loadingView.setVisibility(View.GONE);
			webActivity.loadingBackground.setVisibility(View.GONE);
		}
	}
}
