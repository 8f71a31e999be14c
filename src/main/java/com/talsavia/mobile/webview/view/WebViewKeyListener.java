/*
 * Attached to PtWebView's WebView, this listener turns arrow presses into javascript:pt_key_up(n)
 * calls on the page. It consumes all four directions and passes every other key on.
 */
package com.talsavia.mobile.webview.view;

import android.view.KeyEvent;
import android.view.View;

class WebViewKeyListener implements View.OnKeyListener {
	final PtWebView webActivity;

	WebViewKeyListener(PtWebView webActivity) {
		this.webActivity = webActivity;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The event action is not checked, so the down and up events of one press count as two
		// arrivals. Example: DOWN is stored, the next DOWN calls pt_key_up(38) and resets to 0;
		// DOWN then UP only moves the pending key to UP.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// the script is only called when the same direction key arrives a second time in a row
			if(keyCode != PtWebView.pendingKeyCode) {
				PtWebView.pendingKeyCode = keyCode;
				return true;
			}else {
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					webActivity.webView.loadUrl("javascript:pt_key_up(37)");
				}else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					webActivity.webView.loadUrl("javascript:pt_key_up(38)");
				}else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					webActivity.webView.loadUrl("javascript:pt_key_up(39)");
				}else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					webActivity.webView.loadUrl("javascript:pt_key_up(40)");
				}
				PtWebView.pendingKeyCode = 0;
				return true;
			}
		}

		// Returning false lets the WebView and the activity handle other keys, including BACK in
		// PtWebView.onKeyDown.
		return false;
	}
}
