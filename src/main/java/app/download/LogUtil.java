package app.download;

public class LogUtil {
    private static String TAG = LogUtil.class.getSimpleName();
    public static void printLog(String msg) {
        DebugLog2.debug(msg);
    }
    /**
     * The message is logged twice, once with the tag and once without it.
     */
    public static void logDebug(String msg) {
    	DebugLog2.debug(TAG, (Object) msg);
    	printLog(msg);
    }

    public static void logInfo(String tag, String msg) {
    	DebugLogger.logInfo(tag, msg);
    }
}
