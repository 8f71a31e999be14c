package app.download;

public class AppLogger {

	private static String tag = AppLogger.class.getSimpleName();

	public static void logInfo(String s) {
		DebugLog2.debug(s);
	}

	/**
	 * Logs twice: once tagged with this class name, once via logInfo.
	 */
	public static void logDebug(String s) {
		DebugLog2.debug(tag, (Object) s);
		logInfo(s);
	}
}
