/*
 * Wraps HallDebugLog: log writes each message twice, once tagged with this class's simple name and
 * once untagged through print.
 */
package app.download;

public class TaggedLog {

	private static String tag = TaggedLog.class.getSimpleName();
	public static void print(String info) {
		HallDebugLog.debug(info);
	}
	
	public static void log(String info) {
		HallDebugLog.debug(tag, info);
		print(info);
	}
}
