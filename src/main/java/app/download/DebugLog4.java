package app.download;

public class DebugLog4 {
    private static String TAG = DebugLog4.class.getSimpleName();
    public static void print(String msg) {
        HallDebugLog.debug(msg);
    }

    public static void log(String msg) {
        HallDebugLog.debug(TAG, (Object) msg);
        print(msg);
    }
}
