/*
 * TimerTask that moves the splash activity on to its main screen; run executes on the Timer's own
 * thread, not the UI thread.
 */
package com.talsavia.mobile.activity;

import java.util.TimerTask;

class SplashTimerTask extends TimerTask{
    final SplashMainActivity activity;
    SplashTimerTask(SplashMainActivity activity)
    {
    	this.activity = activity;
    }
	@Override
	public void run() {
		activity.goToMain();
	}

}
