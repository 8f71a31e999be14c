// Stand-in for the Baidu mobile ads SDK (com.baidu.mobads): the splash ad listener interface.
package com.baidu.mobads;

public interface SplashAdListener {
	void onAdClick();

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdPresent();
}
