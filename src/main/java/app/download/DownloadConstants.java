/*
 * Holds the shared interval that throttles repeated progress events.
 */
package app.download;

public class DownloadConstants {
	/**
	 * Least time in ms between two Downloading events of the same item and status.
	 */
	public static final long DISPATCH_INTERVAL = 1000L;
}
