/*
 * Debug logging helpers: logDebug writes each message twice, tagged with the class name and
 * untagged, and logInfo forwards to DebugLogger with the caller's tag.
 */
package app.download;

public class LogUtil {
    private static String TAG = LogUtil.class.getSimpleName();
    public static void printLog(String msg) {
        HallDebugLog.debug(msg);
    }
    public static void logDebug(String msg) {
    	HallDebugLog.debug(TAG, msg);
    	printLog(msg);
    }

    public static void logInfo(String tag, String msg) {
    	DebugLogger.logInfo(tag, msg);
    }
}
