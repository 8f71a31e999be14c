/*
 * A checked exception that only carries a cause. Throwable then takes its message from the cause's
 * toString.
 */
package app.download;

/**
 * A failure of the old downloader (Downloader, TaskStatus, ByteCodec), wrapping its cause.
 */
public class DownloadException extends Exception {
	public DownloadException(Throwable cause) {
		super(cause);
	}
}
