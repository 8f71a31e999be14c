/*
 * Sends each message to HallDebugLog.debug, tagged with the simple class name "TraceLog".
 */
package common.util;

import app.download.HallDebugLog;

/**
 * Account trace lines, written through HallDebugLog like the app's other log wrappers.
 */
public class TraceLog {
	private static String TAG = TraceLog.class.getSimpleName();

	public static void write(String msg) {
		HallDebugLog.debug(TAG, msg);
	}
}
