/*
 * Runs a single download queue, keyed by an item's code followed by its version (code "abc" with
 * version 7 gives "abc7"). enqueueDownload adds an item with status 1 and calls processNext, which
 * spawns a thread that waits one second and then starts the first key in insertion order.
 * startDownload checks storage, probes the URL and hands the file to FileDownloader with a
 * QueueTaskListener. That listener stores the downloader's task id in taskIds, which
 * dequeueDownload uses to pause the transfer before removing the entry and scheduling the next
 * head. Only the head is ever started, and it stays queued until dequeued, so items start one at a
 * time in insertion order.
 */
package app.download;

import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.mobile.PtApplication;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class DownloadManager {
    static final String logTag = DownloadManager.class.getSimpleName();

    private static final DownloadManager INSTANCE = new DownloadManager();
    /**
     * Holds items that are waiting or in progress, in insertion order. An entry stays here after
     * its download starts and leaves only through dequeueDownload or through callers of
     * getQueuedItems, which receive this same map.
     */
    private final LinkedHashMap<String, DownloadItem> queuedItems;
    /**
     * Maps the same code+version keys to downloader task ids; it is filled by
     * QueueTaskListener.pending and read by dequeueDownload and isTaskRunning.
     */
    final LinkedHashMap<String, Integer> taskIds;
    private final int mode = 1;

    private DownloadManager() {
        queuedItems = new LinkedHashMap<String, DownloadItem>();
        taskIds = new LinkedHashMap<String, Integer>();
        HallDebugLog.initLogging();
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }


    /**
     * Sends an intent with the item's code and version as the "code" and "version" extras; nothing
     * is sent when the application context is null.
     */
    final void broadcast(String action, String resourceCode, int versionCode) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("code", resourceCode);
        intent.putExtra("version", versionCode);

        Context context = PtApplication.getContext();
        if (context != null)
            context.sendBroadcast(intent);
    }

    /**
     * Probes the URL with a GET request. A malformed URI, an I/O or protocol error, or a status
     * outside 200 to 399 gives false, so a 302 counts as valid and a 404 does not.
     */
    private boolean checkUrlValid(String url) {
        boolean urlValid = true;
        HttpGet head = new HttpGet();
        URI uri = null;
        try {
            uri = new URI(url);
            head.setURI(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            HallDebugLog.debug(logTag, "URL valid: " + url + " | " + false);
            return false;
        }
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);
        HttpConnectionParams.setSocketBufferSize(httpParameters, 1024 * 1024);
        HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
        HttpClient client = new CompatHttpClient(httpParameters);
        HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);

        try {

            HttpResponse response = client.execute(head);
            int code = response.getStatusLine().getStatusCode();
            if (code >= 200 && code < 400) {
                urlValid = true;
                HallDebugLog.debug(logTag, "URL valid: " + url + " | " + urlValid);
                return true;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, the early return on success included, so each probe's client is
            // shut down.
            client.getConnectionManager().shutdown();
        }

        HallDebugLog.errorAndWrite(logTag, "URL valid: " + url + " | " + false);
        return false;
    }

    /**
     * Compares by key only, so any item with the same code and version counts, not just this
     * instance.
     */
    private boolean isQueued(DownloadItem task) {
        return queuedItems.containsKey(task.getCode() + task.getVersion());
    }

    /**
     * Saves status 4 before hashing, so the stored record shows the check in progress. It then
     * returns the result of comparing the file at the item's destination path with its expected
     * MD5.
     */
    final boolean checkMd5(DownloadItem task) {
        final String destFilePath = FileStorage.getFilePath(task.getDirectory(), task.getFileName());
        HallDebugLog.error("checkmd5 " + task.getFileName() + " Thread Id=" + Thread.currentThread().getId());
        task.setStatus(4);
        DownloadAppMemoryManager.updateTask(task);
        DownloadRecords.saveRecord(task);
        final String md5_want = task.getMd5();
        boolean md5_check = Md5Utils.checkMd5(md5_want, destFilePath);
        HallDebugLog.errorAndWrite(logTag, "Check md5 result: " + md5_check + ", want " + md5_want);
        return md5_check;
    }

    /**
     * The method and DelayedStartThread both hold the manager's lock here, so the URL probes
     * below, each of which can wait out the 10 s timeouts, keep the other synchronized methods
     * waiting until they finish.
     */
    private synchronized void startDownload(final DownloadItem task) {
        // processNext runs on every enqueue and so may start the head again; an item is started
        // only once, while its status is still 1 (queued).
        if (task == null || task.getDownloadStatus() != 1)
            return;

        String msg = "download item: " + task.getCode() + " | "
                + task.getUri();
        HallDebugLog.info(logTag, msg);
        HallDebugLog.writeToFile(logTag, msg);

        final String destFilePath = FileStorage.getFilePath(task.getDirectory(), task.getFileName());

        //不允许SDCARD不存在期间 下载ptk
        if (task.getFileName().contains(".ptk") && !CommonStorageManager.isExternalStorageMounted()
                && task.getType() == 0) {
            // Status 18 is saved and the remove broadcast is sent, but the item stays in
            // queuedItems; since its status is no longer 1, later processNext calls will not
            // restart it.
            HallDebugLog.errorAndWrite(logTag, "Dont allow to download ptk if storage is not mounted " + task.getFileName());
            task.setStatus(18);
            DownloadAppMemoryManager.updateTask(task);
            DownloadRecords.saveRecord(task);
            broadcast("com.talsavia.mobile.remove.downloadqueue", task.getCode(), task.getVersion());
            return;
        }

        // Same outcome as the storage check above, but with status 12 and an error report.
        if (!FileStorage.hasEnoughSpace(task)) {
            HallDebugLog.errorAndWrite(logTag, "No enough space... " + task.getFileName());
            task.setStatus(12);
            HallDebugLog.errorAndWrite(logTag, " check storage space is not enough next send status:" + task.getDownloadStatus());
            DownloadAppMemoryManager.updateTask(task);
            DownloadRecords.saveRecord(task);
            StatReporter.reportDownloadError(task.getCode(), task.getVersion(),
                    task.getDownloadStatus(), task.getSource(), task.getTotalBytes(), task.getSpeed(), "Not enouth space");
            broadcast("com.talsavia.mobile.remove.downloadqueue", task.getCode(), task.getVersion());
            return;
        }


        // Status 2 is set before probing, so a second DelayedStartThread waiting on the lock for
        // the same key finds it no longer at 1 and returns.
        task.setStatus(2);
        DownloadAppMemoryManager.updateTask(task);
        DownloadRecords.saveRecord(task);

        String url = task.getUri();
        // r counts rewrites. A URL ending in "r=0" is probed as given, then as "...r=1", then as
        // "...r=2": three probes at most.
        int r = 1;
        boolean valid = false;
        // Up to two retries, each replacing the last three characters with "r=<attempt>"
        while (isQueued(task) && !(valid = checkUrlValid(url)) && r <= 2) {
            url = url.substring(0, url.length() - 3) + "r=" + r;
            r++;
        }
        if (!isQueued(task))
            return;
        // When no URL checked valid, the last rewrite included, the task is saved with status 11,
        // reported, and the remove broadcast is sent.
        if (!valid) {
            task.setStatus(11);
            DownloadAppMemoryManager.updateTask(task);
            DownloadRecords.saveRecord(task);
            StatReporter.reportDownloadError(task.getCode(), task.getVersion(),
                    task.getDownloadStatus(), task.getSource(), task.getTotalBytes(), task.getSpeed(), "server can not reachable");
            broadcast("com.talsavia.mobile.remove.downloadqueue", task.getCode(), task.getVersion());
            return;
        } else
            task.setDownloadUrl(url);
        // Uses the same key format as queuedItems and passes it to the listener so it can record
        // the task id in taskIds.
        final String combinedKey = task.getCode() + task.getVersion();
        HallDebugLog.errorAndWrite(logTag, "FileDowloader: " + url);

        // The downloader retries a failed transfer up to three times on its own, and
        // setSyncCallback(true) has it call the listener directly instead of posting callbacks to
        // the main thread.
        FileDownloader.getImpl().create(url)
                .setPath(destFilePath)
                .setAutoRetryTimes(3)
                .setSyncCallback(true)
                .setListener(new QueueTaskListener(this, combinedKey, task, destFilePath))
                .start();
    }

    /**
     * Ignores null and any item whose key is already queued, so a repeat enqueue neither resets
     * the status nor saves a record.
     */
    public synchronized void enqueueDownload(DownloadItem item) {
        if (item == null)
            return;

        TaggedLog.log(logTag + " enqueueDownload(). code:" + item.getCode() + "; getDownloadStatus:" + item.getDownloadStatus());

        if (queuedItems.containsKey(item.getCode() + item.getVersion()))
            return;

        TaggedLog.log(logTag + " enqueueDownload() not exist in download queue item code: " + item.getCode() + item.getVersion() + ", uri: " + item.getUri() + " getDownloadStatus:" + item.getDownloadStatus());

        item.setStatus(1);
        queuedItems.put(item.getCode() + item.getVersion(), item);
        DownloadRecords.saveRecord(item);
        DownloadAppMemoryManager.updateTask(item);
        processNext();
    }

    /**
     * Pauses the transfer only if pending has already recorded its id. The queue entry is removed
     * either way, and processNext then schedules the new head, if there is one.
     */
    public synchronized void dequeueDownload(final String code, final int version) {
        HallDebugLog.errorAndWrite(logTag, "Dequeue Download " + code);
        String key = code + version;
        Integer taskId = taskIds.get(key);
        if (taskId != null) {
            FileDownloader.getImpl().pause(taskId);
            taskIds.remove(key);
        }
        queuedItems.remove(key);
        processNext();
    }

    /**
     * Returns 1 when the key is not queued and 0 when it is; taskIds is not consulted.
     */
    public synchronized int canEnqueueDownload(String code, int version) {
        boolean canEnqueue = !(queuedItems.containsKey(code + version));
        TaggedLog.log(logTag + " canEnqueueDownload() canEnqueue:" + (canEnqueue ? 1 : 0) + " code:" + code);
        return (canEnqueue ? 1 : 0);
    }

    /**
     * Only the first key in insertion order is scheduled; with an empty queue nothing happens.
     */
    public synchronized void processNext() {
        Iterator<String> it = queuedItems.keySet().iterator();
        HallDebugLog.errorAndWrite(logTag, "next..." + queuedItems.size());
        if (it.hasNext()) {
            new DelayedStartThread(it.next()).start();
        }
    }

    /**
     * Each processNext call creates its own thread, so several may wait on the same key; the
     * status check in startDownload lets only the first one start it.
     */
    private class DelayedStartThread extends Thread {
        private String key;

        public DelayedStartThread(String key) {
            this.key = key;

        }

        public void run() {
            try {
                sleep(1000L);
                // The key may have been dequeued during the delay. get then returns null and
                // startDownload returns at once. The map is read under the manager's lock.
                synchronized (DownloadManager.this) {
                    startDownload(queuedItems.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not synchronized and changes neither map, so entries stay in queuedItems and taskIds and
     * isTaskRunning keeps returning true for paused items.
     */
    public void pauseAll() {
        HallDebugLog.errorAndWrite(logTag, "... pauseALL");
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * True from the listener's pending callback until dequeueDownload removes the id.
     */
    public synchronized boolean isTaskRunning(String code, int version) {
        return taskIds.containsKey(code + version);
    }

    public LinkedHashMap<String, DownloadItem> getQueuedItems() {
        return queuedItems;
    }

    public synchronized boolean isTracked(String code, int version) {
        return queuedItems.containsKey(code + version) || taskIds.containsKey(code + version);
    }
}
