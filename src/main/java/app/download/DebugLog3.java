package app.download;

public class DebugLog3 {

    private static String TAG = DebugLog3.class.getSimpleName();

    public static void log(String msg) {
        DebugLog2.debug(msg);
    }

    public static void logTagged(String msg) {
        DebugLog2.debug(TAG, (Object) msg);
        log(msg);
    }

}
