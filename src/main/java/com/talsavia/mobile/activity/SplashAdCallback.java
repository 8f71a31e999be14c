/*
 * Listener for the splash ad that hands control to the activity's main screen when the ad is
 * dismissed or fails; clicks and presentation are only logged.
 */
package com.talsavia.mobile.activity;

import android.util.Log;

import com.baidu.mobads.SplashAdListener;

class SplashAdCallback implements SplashAdListener{
	final SplashMainActivity activity;

	SplashAdCallback(SplashMainActivity activity){
        this.activity = activity;
    }
	
	@Override
	public void onAdClick() {
		 Log.i("RSplashActivity", "onAdClick");
	}

	@Override
	public void onAdDismissed() {
		  Log.i("RSplashActivity", "onAdDismissed");
	       activity.goToMain();
	}

	/**
	 * The failure reason is ignored, so any failure leads to the main screen just as a dismissal
	 * does.
	 */
	@Override
	public void onAdFailed(String reason) {
		Log.i("RSplashActivity", "onAdFailed");
		activity.goToMain();
	}

	@Override
	public void onAdPresent() {
		Log.i("RSplashActivity", "onAdPresent");
	}

}
