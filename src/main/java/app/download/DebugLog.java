package app.download;

public class DebugLog {
    private static String TAG = DebugLog.class.getSimpleName();

    public static void logMessage(String message) {
        DebugLog2.debug(message);
    }

    /**
     * Each message reaches DebugLog2 twice, once tagged and once untagged.
     */
    public static void logDebug(String message) {
        DebugLog2.debug(TAG, (Object) message);
        DebugLog.logMessage(message);
    }



}
