// Stand-in for Baidu's analytics SDK (com.baidu.mobstat.StatService): the analytics service is not
// rebuilt; page pause and resume are accepted and do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
