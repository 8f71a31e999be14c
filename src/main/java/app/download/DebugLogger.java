/*
 * Gates android.util.Log calls behind a static flag. The flag starts true and keeps that value
 * until refreshEnabled sets it from whether a "ptdebug" entry exists on external storage.
 */
package app.download;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DebugLogger {
	public static boolean enabled = true;
	
	public static void refreshEnabled() {
		File file = new File(Environment.getExternalStorageDirectory() + "/ptdebug");
		if (file.exists()) {
			enabled = true;
		} else {
			enabled = false;
		}
	}
	
	public static void logInfo(String tag, String message) {
		if (enabled)
			Log.i(tag, message);
	}

	public static void logError(String tag, String message) {
		if (enabled)
			Log.e(tag, message);
	}

	public static void logWarn(String tag, String message) {
		if (enabled)
			Log.w(tag, message);
	}
}
