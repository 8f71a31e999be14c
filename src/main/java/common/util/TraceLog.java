package common.util;

import app.download.DebugLog2;

/**
 * Account trace lines, written through DebugLog2 like the app's other log wrappers.
 */
public class TraceLog {
	private static String TAG = TraceLog.class.getSimpleName();

	public static void write(String msg) {
		DebugLog2.debug(TAG, msg);
	}
}
