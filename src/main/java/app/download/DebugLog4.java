package app.download;

public class DebugLog4 {
    private static String TAG = DebugLog4.class.getSimpleName();
    public static void print(String msg) {
        DebugLog2.debug(msg);
    }

    public static void log(String msg) {
        DebugLog2.debug(TAG, (Object) msg);
        print(msg);
    }
}
