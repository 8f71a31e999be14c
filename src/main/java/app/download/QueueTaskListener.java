/*
 * Receives FileDownloader callbacks for one queued item and copies them onto that item, saving
 * each change to the in-memory task state and to the download records. pending stores the
 * downloader's id in the manager's taskIds under the item's key, progress stores the bytes so far,
 * completed verifies the MD5 and then keeps or discards the file, and error marks the failure.
 * completed and error send the manager's remove broadcast, but no callback removes the item from
 * the queue or starts the next one.
 */
package app.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

class QueueTaskListener extends FileDownloadLargeFileListener {
    final DownloadManager manager;
    final String key;
    final DownloadItem item;
    final String path;

    QueueTaskListener(DownloadManager manager, String key, DownloadItem item, String path) {
        this.manager = manager;
        this.key = key;
        this.item = item;
        this.path = path;
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        HallDebugLog.errorAndWrite(DownloadManager.logTag, "completed... " + task.getUrl() + " | " + task.getPath() + " | ");
        // Records the final byte count before the check, which itself saves status 4.
        item.setDownloadedBytes(task.getLargeFileTotalBytes());
        DownloadAppMemoryManager.updateTask(item);
        DownloadRecords.saveRecord(item);
        if (manager.checkMd5(item)) {
            // A .tmp path is renamed without its last four characters, and the item's file name
            // loses the same four, so "game.apk.tmp" becomes "game.apk".
            if (path.endsWith(".tmp")) {
                (new File(path)).renameTo(new File(path.substring(0, path.length() - 4)));
                item.setFileName(item.getFileName().substring(0, item.getFileName().length() - 4));
            }
            item.setStatus(5);
            DownloadRecords.saveRecord(item);
            DownloadAppMemoryManager.updateTask(item);
            StatReporter.reportDownloaded(item.getCode(), item.getVersion(), item.getSource());
            StatReporter.reportDownloadSpeed(item.getCode(), item.getVersion(), item.getDownloadedBytes(), item.getSpeed(), item.getSource());
            manager.broadcast("com.talsavia.mobile.remove.downloadqueue", item.getCode(), item.getVersion());
        } else {

            // On a mismatch, status 14 is saved, the downloader's stored state for this id and
            // path is cleared, and the file, still under its unrenamed name, is deleted.
            item.setStatus(14);
            DownloadAppMemoryManager.updateTask(item);
            DownloadRecords.saveRecord(item);
            FileDownloader.getImpl().clear(task.getDownloadId(), path);
            FileStorage.deleteFile(item.getDirectory(), item.getFileName());
            manager.broadcast("com.talsavia.mobile.remove.downloadqueue", item.getCode(), item.getVersion());

        }
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {

        HallDebugLog.errorAndWrite(DownloadManager.logTag, "error... " + task.getUrl() + " | " + task.getPath() + " | " + e.getMessage());

        // Reached once the downloader gives up after its own automatic retries; status 11 is the
        // same status startDownload uses when no URL probe succeeds.
        item.setStatus(11);
        DownloadAppMemoryManager.updateTask(item);
        DownloadRecords.saveRecord(item);

        StatReporter.reportDownloadError(item.getCode(), item.getVersion(), item.getDownloadStatus(), item.getSource(), item.getTotalBytes(), item.getSpeed(), e.getMessage());

        TaggedLog.log(DownloadManager.logTag + " download url is null");
        manager.broadcast("com.talsavia.mobile.remove.downloadqueue", item.getCode(), item.getVersion());

    }

    @Override
    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        // Only logs; the item's status is left as it was.
        HallDebugLog.errorAndWrite(DownloadManager.logTag, "paused... " + task.getUrl() + " | " + task.getPath() + " | " + soFarBytes + "/" + totalBytes);
    }

    @Override
    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        HallDebugLog.errorAndWrite(DownloadManager.logTag, "pending... " + task.getUrl() + " | " + task.getPath() + " | " + soFarBytes + "/" + totalBytes);
        // This is the only place taskIds receives an id, so dequeueDownload can pause the transfer
        // only after this callback has run.
        manager.taskIds.put(key, task.getDownloadId());
    }

    @Override
    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        HallDebugLog.debug(DownloadManager.logTag, "progress... " + task.getUrl() + " | " + task.getPath() + " | " + soFarBytes + "/" + totalBytes);
        // Every progress callback saves a record, so records are written as often as the
        // downloader reports progress.
        item.setDownloadedBytes(soFarBytes);

        DownloadAppMemoryManager.updateTask(item);
        DownloadRecords.saveRecord(item);
    }

    @Override
    protected void warn(BaseDownloadTask task) {

        HallDebugLog.errorAndWrite(DownloadManager.logTag, "warn... " + task.getUrl() + " | " + task.getPath() + " | ");
    }
}
