/*
 * log sends a message untagged; logTagged sends it tagged and then once more untagged.
 */
package app.download;

public class WebViewLog {

    private static String TAG = WebViewLog.class.getSimpleName();

    public static void log(String msg) {
        HallDebugLog.debug(msg);
    }

    public static void logTagged(String msg) {
        HallDebugLog.debug(TAG, msg);
        log(msg);
    }

}
