/*
 * Debug logging helper: logTrace writes each message twice, once tagged with the class name and
 * once untagged.
 */
package app.download;

public class LogHelper {
	private static String TAG = LogHelper.class.getSimpleName();

	public static void printTrace(String msg) {
		HallDebugLog.debug( msg);
	}

	public static void logTrace(String msg) {
		HallDebugLog.debug(TAG, msg);
		printTrace(msg);
	}

}
