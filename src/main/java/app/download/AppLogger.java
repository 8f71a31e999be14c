/*
 * Sends log text to HallDebugLog; logDebug writes each message twice, once tagged with this
 * class's simple name and once untagged.
 */
package app.download;

public class AppLogger {

	private static String tag = AppLogger.class.getSimpleName();

	public static void logInfo(String s) {
		HallDebugLog.debug(s);
	}

	public static void logDebug(String s) {
		HallDebugLog.debug(tag, s);
		logInfo(s);
	}
}
