/*
 * Runs Downloader.download on its own named thread with the URL list, listener, status and
 * directory fixed at construction.
 */
package app.download;

import java.util.ArrayList;

class DownloadThread extends Thread {

	private final ArrayList urls;
	private final DownloadListener listener;
	private final TaskStatus status;
	private final String dir;
	final Downloader downloader;

	DownloadThread(Downloader downloader, String name, ArrayList urls, DownloadListener listener, TaskStatus status, String dir) {
		super(name);
		this.downloader = downloader;
		this.urls = urls;
		this.listener = listener;
		this.status = status;
		this.dir = dir;
	}

	@Override
	public void run() {
		// When download returns, status.start() clears the counters and sets phase 0; a
		// DownloadException from either call skips the rest and ends the thread silently.
		try {
			Downloader.download(downloader, this.urls, this.listener, this.status, this.dir);
			this.status.start();
		} catch (DownloadException ignored) {
		}
	}
}
