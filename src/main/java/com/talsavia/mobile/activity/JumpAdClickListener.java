/*
 * Click handler for the splash screen's skip control; it logs the click and sends the activity
 * straight on to its main screen through goToMain.
 */
package com.talsavia.mobile.activity;

import android.view.View;

import app.download.HallDebugLog;

class JumpAdClickListener implements View.OnClickListener{
    final SplashMainActivity activity;

    JumpAdClickListener(SplashMainActivity activity)
    {
    	this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		HallDebugLog.debug("......jumpAd.onclick....");
		activity.goToMain();
	}

}
