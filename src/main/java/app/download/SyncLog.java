/*
 * Each of the three methods passes its tag and message unchanged to the HallDebugLog method of the
 * same name.
 */
package app.download;

/**
 * The sync code's name for HallDebugLog; it hands everything on to it.
 */
public final class SyncLog {
	public static void info(String tag, String msg) {
		HallDebugLog.info(tag, msg);
	}

	public static void debug(String tag, String msg) {
		HallDebugLog.debug(tag, msg);
	}

	public static void debug(String msg) {
		HallDebugLog.debug(msg);
	}
}
