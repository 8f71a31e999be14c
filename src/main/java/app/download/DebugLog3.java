package app.download;

public class DebugLog3 {

    private static String TAG = DebugLog3.class.getSimpleName();

    public static void log(String msg) {
        HallDebugLog.debug(msg);
    }

    public static void logTagged(String msg) {
        HallDebugLog.debug(TAG, (Object) msg);
        log(msg);
    }

}
