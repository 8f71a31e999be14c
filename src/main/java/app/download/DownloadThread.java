package app.download;

import java.util.ArrayList;

class DownloadThread extends Thread {

	private final ArrayList urls;
	private final DownloadListener listener;
	private final TaskStatus status;
	private final String args;
	final Downloader downloader;

	DownloadThread(Downloader downloader, String s, ArrayList urls, DownloadListener listener, TaskStatus status, String args) {
		super(s);
		this.downloader = downloader;
		this.urls = urls;
		this.listener = listener;
		this.status = status;
		this.args = args;
	}

	@Override
	public void run() {
		try {
			Downloader.download(downloader, this.urls, this.listener, this.status, this.args);
			// Runs only after download returns normally and resets counters to phase 0. A
			// DownloadException skips it silently.
			this.status.start();
		} catch (DownloadException ignored) {
		}
	}
}
