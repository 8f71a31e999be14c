package app.download;

/**
 * Error type held by the old downloader's DownloadTask.
 */
public class DownloadError {
}
