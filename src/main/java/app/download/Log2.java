package app.download;

/**
 * The sync code's name for DebugLog2; it hands everything on to it.
 */
public final class Log2 {
	public static void info(String tag, String msg) {
		DebugLog2.info(tag, msg);
	}

	public static void debug(String tag, String msg) {
		DebugLog2.debug(tag, msg);
	}

	public static void debug(String msg) {
		DebugLog2.debug(msg);
	}
}
