package app.download;

/**
 * Mode type held by the old downloader's DownloadTask.
 */
public enum DownloadMode {
}
