// Stand-in for Umeng's push SDK (com.umeng.message.PushAgent): the push service is not rebuilt; the
// start call is accepted and does nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}
}
