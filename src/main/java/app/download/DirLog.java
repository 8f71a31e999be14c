/*
 * A thin logging front end over HallDebugLog. debugLog uses the default tag, and taggedLog uses
 * this class's simple name and then logs again.
 */
package app.download;

public class DirLog {
	private static String TAG = DirLog.class.getSimpleName();
	
	public static void debugLog(String msg) {
		HallDebugLog.debug(msg);
	}
	
	public static void taggedLog(String msg) {
		// The message is logged twice, once under this class tag and once under the default tag.
		HallDebugLog.debug(TAG, msg);
		
		debugLog(msg);
	}
}
