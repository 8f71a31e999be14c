package app.download;

/**
 * Listener type of the old downloader's thread (DownloadThread); nothing implements it.
 */
public interface DownloadListener {
}
