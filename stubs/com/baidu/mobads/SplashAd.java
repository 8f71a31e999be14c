// Stand-in for the Baidu mobile ads SDK (com.baidu.mobads.SplashAd): the splash ad shown in the
// container the activity hands it. No ad service is reachable here, so it shows nothing and tells
// the listener, on the main thread, that the ad failed, as the SDK does when it gets no ad.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
	public SplashAd(Context context, ViewGroup adsParent, final SplashAdListener listener, String adPlaceId, boolean canClick) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailed("no ad service");
			}
		});
	}
}
