/*
 * Sends each log message to HallDebugLog twice, once with the class tag and once without.
 */
package app.download;

public class MappingLog {
    private static String TAG = MappingLog.class.getSimpleName();
    public static void print(String msg) {
        HallDebugLog.debug(msg);
    }

    public static void log(String msg) {
        HallDebugLog.debug(TAG, msg);
        print(msg);
    }
}
