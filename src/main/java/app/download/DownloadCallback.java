package app.download;

/**
 * Callback type held by the old downloader's DownloadTask; nothing implements it.
 */
public interface DownloadCallback {
}
