// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent): the analytics service is not
// rebuilt; page pause and resume are accepted and do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
