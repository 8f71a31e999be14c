package app.download;

public class LogHelper2 {
	private static String TAG = LogHelper2.class.getSimpleName();
	
	public static void debugLog(String msg) {
		DebugLog2.debug(msg);
	}
	
	public static void taggedLog(String msg) {
		// The message is logged twice, once under this class tag and once under the default tag.
		DebugLog2.debug(TAG, msg);
		
		debugLog(msg);
	}
}
