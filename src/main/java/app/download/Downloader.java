/*
 * Fetches a list of URLs one after another into a single directory over plain URLConnection
 * streams, reporting per-file size and progress on a TaskStatus and stopping at the first I/O
 * failure.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * The old downloader that DownloadThread runs (nothing starts that thread).
 */
public class Downloader {

	/**
	 * Fetches each url of the list into the directory dir, counting its bytes on status. The
	 * first failure is recorded on status and thrown.
	 */
	static void download(Downloader downloader, ArrayList urls, DownloadListener listener, TaskStatus status, String dir) throws DownloadException {
		byte[] buffer = new byte[8192];
		for (Object each : urls) {
			String url = String.valueOf(each);
			try {
				URLConnection connection = new URL(url).openConnection();
				// Reset before each URL, so the total and progress always describe the current
				// file only; getContentLength gives -1 when the server sends no length.
				status.reset();
				status.setTotal(connection.getContentLength());
				try (InputStream in = connection.getInputStream();
					 OutputStream out = new FileOutputStream(new File(dir, url.substring(url.lastIndexOf('/') + 1)))) {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						status.addProgress(n);
					}
				}
			} catch (IOException e) {
				status.fail(e);
				// Throwing leaves the remaining URLs in the list untouched.
				throw new DownloadException(e);
			}
		}
	}
}
