/*
 * Answers a click on a dialog shown for a page's JavaScript dialog by confirming the stored
 * JsResult, whichever button was pressed.
 */
package com.talsavia.mobile.webview.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ChromeDialogClickListener implements DialogInterface.OnClickListener {
	final PtWebViewChromeClient chromeClient;
	final JsResult jsResult;

	ChromeDialogClickListener(final PtWebViewChromeClient chromeClient, final JsResult jsResult) {
		this.chromeClient = chromeClient;
		this.jsResult = jsResult;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The which argument is not checked, so any button using this listener confirms.
		jsResult.confirm();
	}
}
