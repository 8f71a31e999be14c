package app.download;

public class DebugLog {
    private static String TAG = DebugLog.class.getSimpleName();

    public static void logMessage(String message) {
        HallDebugLog.debug(message);
    }

    /**
     * Each message reaches HallDebugLog twice, once tagged and once untagged.
     */
    public static void logDebug(String message) {
        HallDebugLog.debug(TAG, message);
        DebugLog.logMessage(message);
    }



}
