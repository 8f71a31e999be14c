/*
 * Mutable record of one download: its URL, mode, callback, target file name, pause and cancel
 * flags, last error and attached info. Setters store values as given, with no validation, and
 * getters return them directly. Cloning goes through Object.clone, so a copy gets its own field
 * slots but shares the referenced callback, error and info objects with the original.
 */
package app.download;

public class DownloadTask implements Cloneable{
	private String url;
	private DownloadMode mode;
	private boolean cancelled;
	private boolean paused;
	private DownloadCallback callback;
	private String fileName;
	private DownloadError error;
	private DownloadInfo info;
	private long totalSize = -1;

	public DownloadInfo getInfo() {
		return info;
	}

	public void setInfo(DownloadInfo info) {
		this.info = info;
	}

	public void setError(DownloadError error) {
		this.error = error;
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	public void setMode(DownloadMode mode) {
		this.mode = mode;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public String getFileName() {
		return fileName;
	}

	public DownloadCallback getCallback() {
		return callback;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public DownloadError getError() {
		return error;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public DownloadMode getMode() {
		return mode;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public String getUrl() {
		return url;
	}
}
