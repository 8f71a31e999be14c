/*
 * Public entry points for starting, pausing, resuming, retrying, stopping and removing downloads,
 * plus storage queries. Each action keeps three places in step: the DownloadManager queue, the
 * in-memory tasks in DownloadAppMemoryManager, and the downloaddb row written through
 * DownloadRecords. continueDownload and retryDownload read that row back to rebuild an item.
 * Status is an int: this class sets 0 for a new download and 3 for a paused one, and treats 14 as
 * a checksum failure needing a fresh download. Most methods return 1 for success and 0 otherwise.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.extension.Download;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadFacade {

    static final String TAG = DownloadFacade.class.getSimpleName();

    /**
     * Synchronized on the class, so two pause calls cannot interleave their memory and database
     * writes. The other methods here are not synchronized.
     */
    public static synchronized int pauseDownload(String code, int version) {
        int result = 0;
        TaggedLog.log(TAG + " pauseDownload() code:" + code + " ; version:" + version);
        DownloadManager downloadManager = DownloadManager.getInstance();
        // The queue decides the branch. A tracked item is paused through its memory entry, an
        // untracked one only through its stored row.
        boolean hasDownloadInQueue = downloadManager.isTracked(code, version);
        TaggedLog.log(TAG + " pauseDownload() code:" + code + " version:" + version + " hasDownloadInQueue :" + hasDownloadInQueue);
        if (hasDownloadInQueue) {
            TaggedLog.log(TAG + " pauseDownload code:" + code + " version:" + version + " hasDownloadInQueue :" + hasDownloadInQueue);
            DownloadItem itemInfo = DownloadAppMemoryManager.getTask(code, version);
            if (itemInfo != null) {
                boolean canPauseDownload = itemInfo.canPause();
                // An item that reports it cannot pause returns 0 before anything is dequeued or
                // written.
                if (!canPauseDownload) {
                    result = 0;
                    return result;
                }
                if (downloadManager != null) {
                    downloadManager.dequeueDownload(code, version);
                }
                TaggedLog.log(TAG + " pauseDownload() code:" + code + " version:" + version);
                // Status 3 marks the item paused. The memory entry is updated before the record.
                itemInfo.setStatus(3);
                DownloadAppMemoryManager.updateTask(itemInfo);
                // The row is looked up by code alone, so its version may differ from the argument.
                // When a row exists, only its status is changed before it is written back;
                // otherwise the in-memory item is written.
                DownloadItem itemInfoNew = DownloadItem.findByCode(code);
                if (itemInfoNew != null) {
                    TaggedLog.log(TAG + " pauseDownload() code:" + code + " version:" + version + " read iteminfo from db is not null");
                    itemInfoNew.setStatus(3);
                    DownloadRecords.updateRecord(itemInfoNew);
                } else {
                    TaggedLog.log(TAG + " pauseDownload() code:" + code + " version:" + version + " read iteminfo from db is null");
                    DownloadRecords.updateRecord(itemInfo);
                }
            }
            // Returns 1 for any tracked item, even when no memory entry was found.
            result = 1;
        } else {
            // The untracked branch still dequeues and marks any stored row paused, but result
            // stays 0.
            if (downloadManager != null) {
                downloadManager.dequeueDownload(code, version);
            }
            TaggedLog.log(TAG + " pauseDownload() code:" + code + " version:" + version + " hasDownloadInQueue :" + hasDownloadInQueue + " not in download queue");
            DownloadItem itemInfo = DownloadItem.findByCode(code);
            if (itemInfo != null) {
                itemInfo.setStatus(3);
                DownloadAppMemoryManager.updateTask(itemInfo);
                DownloadRecords.updateRecord(itemInfo);
            }
        }
        return result;
    }

    /**
     * Dequeues, forgets the memory entry and deletes the record of a download, but never touches
     * its files. removeDownload also deletes the files.
     */
    public static int stopDownload(String code, int version) {
        TaggedLog.log(TAG + " stopDownload() code:" + code + " version:" + version);
        int result = 0;
        DownloadManager downloadManager = DownloadManager.getInstance();

        // The queue map is keyed by code followed by version, so code "g" and version 12 give
        // "g12". The item is read before pausing, because pausing dequeues it.
        DownloadItem item = downloadManager.getQueuedItems().get(code + version);

        if (downloadManager != null) {
            boolean isRunning = downloadManager.isTaskRunning(code, version);
            // A running task goes through pauseDownload, which dequeues it and marks it status 3
            // before the record is removed below.
            if (isRunning) {
                pauseDownload(code, version);
            } else if (downloadManager.isTracked(code, version)) {
                downloadManager.dequeueDownload(code, version);
            }
            if (item != null) {
                DownloadAppMemoryManager.removeTask(item);
            }
            result = 1;
        }
        // The record is removed on every path. result is 1 only when the manager exists.
        DownloadRecords.removeRecord(code, version);

        return result;
    }

    /**
     * Reads the stored row for the code, then either starts over (status 14) or resumes. Returns
     * the start or resume result, and 0 when no row exists.
     */
    public static int retryDownload(String code, int version) {
        int result = 0;

        TaggedLog.log(TAG + " retryDownload() code:" + code + " version:" + version);

        String savePathDir = DownloadPrefs.getPreference("download_preference",
                "current_download_path");

        FileUtils.canWriteFile(savePathDir);

        DownloadDatabase db = DownloadDatabase.getInstance(PtApplication.getInstance());
        // Only the first row for the code is read, whatever its version.
        Cursor mCursor = db.query("downloaddb", null, "code", new String[]{code});
        TaggedLog.log(TAG + " retryDownload() code:" + code + " ; version:" + version + "  cursor:" + mCursor);

        if (mCursor != null && mCursor.moveToNext()) {
            int downloadedStatus = mCursor.getInt(mCursor.getColumnIndex("status"));
            String downloadUrl = mCursor.getString(mCursor.getColumnIndex("url"));
            long totalSize = mCursor.getLong(mCursor
                    .getColumnIndex("total_size"));
            String sign = mCursor.getString(mCursor.getColumnIndex("sign"));
            String title = mCursor.getString(mCursor.getColumnIndex("title"));
            String savePath = mCursor.getString(mCursor.getColumnIndex("save_path"));
            String fileName = mCursor.getString(mCursor.getColumnIndex("file_name"));
            int supportChooseDir = mCursor.getInt(mCursor.getColumnIndex("support_choose_dir"));
            long rawFileSize = mCursor.getLong(mCursor.getColumnIndex("raw_file_size"));

            // The cursor is closed as soon as its values are copied, before any file or queue
            // work.
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            if (14 == downloadedStatus) {
                TaggedLog.log(TAG + " retryDownload() code:" + code + " version:"
                        + version + " retry reason is check md5 error");
                // 删除文件
                FileStorage.deleteFile(savePath, fileName);
                FileStorage.deleteFile(savePath, fileName + ".temp");// 删除临时文件

                // Deleting the row makes download() below find no record, so it inserts a fresh
                // row instead of resuming the failed one.
                db.delete("downloaddb",
                        "code", new String[]{code});
                // Only the first matching suffix is stripped, so download() can add "?r=1" again.
                // "a.ptk?r=2" becomes "a.ptk" and then "a.ptk?r=1".
                if (downloadUrl.contains("?r=1")) {
                    downloadUrl = downloadUrl.replace("?r=1", "");
                } else if (downloadUrl.contains("?r=2")) {
                    downloadUrl = downloadUrl.replace("?r=2", "");
                } else if (downloadUrl.contains("?r=3")) {
                    downloadUrl = downloadUrl.replace("?r=3", "");
                }
                // The result is download()'s enqueue verdict, not a plain 1.
                result = DownloadFacade.download(downloadUrl, code, version, totalSize, sign, title, rawFileSize, supportChooseDir);
            } else {
                TaggedLog.log(TAG + " retryDownload() code:" + code + " version:" + version + " retry reason is download error(no complete)");
                // Any other stored status resumes from the saved row and downloaded size.
                result = DownloadFacade.continueDownload(code, version);
            }
        } else {
            // No row for the code leaves result at 0.
            TaggedLog.log(TAG + " retryDownload() code:" + code + " version:" + version + "  cursor " + mCursor);
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * Dequeues the download, deletes its files and record, and optionally reports statistics.
     * Returns 1 when removeRecord reported a non-zero count, otherwise 0.
     */
    public static int removeDownload(String code, int version,
                                      boolean reportStat) throws Exception {
        String savePath = null;
        String fileName = null;
        // These defaults are what the statistics report receives when neither memory nor the
        // database has the item.
        long timestamp = System.currentTimeMillis();
        int status = 0;

        TaggedLog.log(TAG + " removeDownload() code:" + code + " version:" + version);

        // Status 0 is broadcast first, before anything is removed.
        DownloadFacade.sendUpdateBroadcast(code, version, 0);

        DownloadManager downloadManager = DownloadManager.getInstance();
        // isTracked is asked only when a manager exists, and a false result skips the dequeue.
        boolean isTracked = downloadManager != null ? downloadManager
                .isTracked(code, version) : false;
        if (null != downloadManager && isTracked) {
            downloadManager.dequeueDownload(code, version);
        }

        // 清除内存中的下载信息
        DownloadItem itemInfo = DownloadAppMemoryManager.getTask(code, version);
        if (itemInfo != null) {
            savePath = itemInfo.getSavePath();
            fileName = itemInfo.getFileName();
            timestamp = itemInfo.getTimestamp();
            status = itemInfo.getStatus();
            DownloadAppMemoryManager.removeTask(itemInfo);
        } else {
            DownloadDatabase db = DownloadDatabase.getInstance(PtApplication.getInstance());
            if (db != null) {
                Cursor cursor = db.query("downloaddb", null, "code", new String[]{code});

                // All rows for the code are read, and the last one's values win.
                while (cursor != null && cursor.moveToNext()) {
                    savePath = cursor.getString(cursor
                            .getColumnIndex("save_path"));
                    fileName = cursor.getString(cursor
                            .getColumnIndex("file_name"));
                    timestamp = cursor.getLong(cursor.getColumnIndex("time"));
                    status = cursor.getInt(cursor.getColumnIndex("status"));
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        // 删除apk
        FileStorage.deleteApk(DownloadPrefs.getDownloadPath(), code + "!!" + version + ".apk");
        // 删除安装包
        FileStorage.deleteFile(savePath, fileName);
        FileStorage.deleteFile(savePath, fileName + ".temp");// 删除临时文件

        FileStorage.deleteDownloadFile(savePath, fileName);
        FileStorage.deleteDownloadFile(savePath, fileName + ".temp");// 删除临时文件

        // 清除数据库中的下载信息
        int removeResult = DownloadRecords.removeRecord(code, version);
        TaggedLog.log(TAG + " removeDownload() code:" + code + " version:" + version + " removeResult:" + removeResult);

        // Any non-zero count becomes 1.
        removeResult = removeResult == 0 ? 0 : 1;
        if (reportStat) {
            // The report uses the timestamp and status gathered above, or the defaults.
            StatReporter.reportDownloadRemoved(code, version, timestamp, status);
        }
        return removeResult;
    }

    /**
     * Sends code, version and status with the update action to every receiver registered for it.
     */
    public static void sendUpdateBroadcast(String code, int version, int status) {
        Intent intent = new Intent();
        intent.setAction("com.talsavia.update_upgrade_action");
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putInt("version", version);
        bundle.putInt("status", status);
        intent.putExtras(bundle);
        PtApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Returns DownloadManager's canEnqueueDownload verdict unchanged. Only 1 lets the method
     * continue to start or resume.
     */
    public static int download(final String url, final String code, final int version,
                                final long size, final String sign, final String title, final long rawFileSize, final int supportChooseDir) {
        String debugInfo = " download()"
                + " url:" + url
                + " code:" + code
                + " version:" + version
                + " size:" + size
                + " md5:" + sign
                + " rawFileSize:" + rawFileSize
                + " supportChooseDir:" + supportChooseDir;
        HallDebugLog.debug(TAG, debugInfo);
        // The same text is also appended to the debug file.
        HallDebugLog.writeToFile(TAG, debugInfo);

        int canEnqueueInt = DownloadManager.getInstance().canEnqueueDownload(code, version);

        if (1 == canEnqueueInt) {

            Cursor mCursor = DownloadDatabase.getInstance(PtApplication.getInstance()).query("downloaddb", null, "code", new String[]{code});

            if (mCursor != null && mCursor.moveToNext()) {
                // 这个下载任务已经有过记录(也可能是之前安装成功过)， 则不再添加，直接启动下载。
                Log.e(TAG, " download() mCursor not null ,can move to next");
                if (mCursor != null) {
                    mCursor.close();
                }

                DownloadFacade.continueDownload(code, version);

            } else {
                TaggedLog.log(TAG + " download() mCursor is null ");

                String privateUrl = null;
                String fileName = null;
                String savePath = DownloadPrefs.getPreference("download_preference",
                        "current_download_path");
                if (url != null) {
                    // The stored URL gets "?r=1" appended, which retryDownload strips again.
                    // "a.apk" is stored as "a.apk?r=1".
                    privateUrl = url + "?r=1";
                    // Code "g", version 5 and a URL ending in ".ptk" give "g!!5.ptk.tmp". Any
                    // other ending leaves fileName null.
                    if (url.endsWith(".apk")) {
                        fileName = code + "!!" + version + ".apk.tmp";
                    } else if (url.endsWith(".ptk")) {
                        fileName = code + "!!" + version + ".ptk.tmp";
                    }
                }

                DownloadItem itemInfo = new DownloadItem();

                itemInfo.setUrl(privateUrl);
                itemInfo.setCode(code);
                itemInfo.setVersion(version);
                itemInfo.setFileName(fileName);
                itemInfo.setTotalSize(size);
                itemInfo.setDownloadedSize(0L);
                itemInfo.setSavePath(savePath);
                itemInfo.setTimestamp(StatReporter.getStartTime());
                itemInfo.setSign(sign);
                // Status 0 marks a new item with nothing downloaded yet.
                itemInfo.setStatus(0);
                itemInfo.setTitle(title);
                itemInfo.setSupportChooseDir(supportChooseDir);
                itemInfo.setRawFileSize(rawFileSize);

                TaggedLog.log(TAG + " download() after itemInfo construct");
                ContentValues values = new ContentValues();
                values.put("code", itemInfo.getCode());
                values.put("version", itemInfo.getVersion());
                values.put("url", itemInfo.getUrl());
                values.put("downloaded_size", itemInfo.getDownloadedSize());
                values.put("total_size", itemInfo.getTotalSize());
                values.put("sign", itemInfo.getSign());
                values.put("save_path", itemInfo.getSavePath());
                values.put("file_name", itemInfo.getFileName());
                values.put("status", itemInfo.getStatus());
                values.put("time", itemInfo.getTimestamp());
                values.put("title", itemInfo.getTitle());
                values.put("support_choose_dir", itemInfo.getSupportChooseDir());
                values.put("raw_file_size", itemInfo.getRawFileSize());

                // The row is inserted first, then the memory entry, then the item is queued, so
                // the queue only ever sees an item that is already recorded.
                DownloadRecords.insertRecord(values);
                DownloadAppMemoryManager.updateTask(itemInfo);
                DownloadManager.getInstance().enqueueDownload(itemInfo);

                // The start is reported with the item's title, size and the start time set above.
                StatReporter.reportSystem("download", itemInfo.getCode(), itemInfo.getVersion(), itemInfo.getTitle(), String.valueOf(itemInfo.getTotalSize()),
                        itemInfo.getTimestamp());
            }
            // This close covers a cursor with no rows. The other branch has already closed it.
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }

        return canEnqueueInt;
    }

    /**
     * Rebuilds a DownloadItem from the stored row and queues it. Returns 1 when a row exists,
     * otherwise 0.
     */
    public static int continueDownload(String code, int version) {
        Log.e(TAG, " continueDownload() code:" + code + " version:" + version);

        // The memory entry is only logged. The item is always rebuilt from the row.
        DownloadItem itemInfo = DownloadAppMemoryManager.getTask(code,
                version);

        // This preference value is replaced by the row's save_path when a row exists.
        String savePath = DownloadPrefs.getPreference("download_preference",
                "current_download_path");

        FileUtils.canWriteFile(savePath);

        Log.e(TAG, " continueDownload() itemInfo=null ? "
                + itemInfo);

        int result = 0;
        Cursor mCursor = DownloadDatabase.getInstance(PtApplication.getInstance()).query("downloaddb", null, "code", new String[]{code});

        if (mCursor != null && mCursor.moveToNext()) {
            DownloadItem itemInfoNew = new DownloadItem();

            itemInfoNew.setCode(code);
            itemInfoNew.setVersion(version);

            String fileName = null;
            String downloadUrl = null;
            long totalSize = 0;
            String sign = null;
            long downloadedSizeInDB = 0;
            int status = 0;
            long time = 0;
            int supportChooseDir = 0;
            long rawFileSize = 0;

            downloadUrl = mCursor.getString(mCursor
                    .getColumnIndex("url"));
            savePath = mCursor.getString(mCursor
                    .getColumnIndex("save_path"));
            fileName = mCursor.getString(mCursor
                    .getColumnIndex("file_name"));
            sign = mCursor.getString(mCursor.getColumnIndex("sign"));
            status = mCursor.getInt(mCursor.getColumnIndex("status"));
            time = mCursor.getLong(mCursor.getColumnIndex("time"));
            totalSize = mCursor
                    .getLong(mCursor
                            .getColumnIndex("total_size"));
            downloadedSizeInDB = mCursor.getLong(mCursor
                    .getColumnIndex("downloaded_size"));
            supportChooseDir = mCursor.getInt(mCursor
                    .getColumnIndex("support_choose_dir"));
            FileUtils.getFileLength(savePath + File.separator + fileName);

            rawFileSize = mCursor.getLong(mCursor
                    .getColumnIndex("raw_file_size"));
            // the title is kept too, or the resumed item's records and events lose it
            itemInfoNew.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));

            StringBuffer sb = new StringBuffer();
            sb.append(TAG).append(" continueDownload() downloadUrl:")
                    .append(downloadUrl).append(" savedPath:").append(savePath)
                    .append(" fileName:").append(fileName)
                    .append(" status:").append(status)
                    .append(" time:").append(time).append(" totalSize: ")
                    .append(totalSize).append(" downloadedSizeInDB:")
                    .append(downloadedSizeInDB);

            TaggedLog.log(sb.toString());

            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }

            itemInfoNew.setFileName(fileName);
            itemInfoNew.setSavePath(savePath);
            itemInfoNew.setSign(sign);
            itemInfoNew.setUrl(downloadUrl);
            // The resume point is the downloaded_size from the row.
            itemInfoNew.setDownloadedSize(downloadedSizeInDB);
            itemInfoNew.setTotalSize(totalSize);
            // The stored status and start time are carried over, so a paused item keeps status 3
            // when it is queued.
            itemInfoNew.setStatus(status);
            itemInfoNew.setTimestamp(time);
            itemInfoNew.setSupportChooseDir(supportChooseDir);
            itemInfoNew.setRawFileSize(rawFileSize);

            // A row without a URL is not queued. An ItemFetchTask is posted to
            // Download.callbackHandler instead.
            if (downloadUrl != null) {
                DownloadManager.getInstance().enqueueDownload(itemInfoNew);
            } else {
                // 不完整的下载
                Download.callbackHandler.post(new ItemFetchTask(code, itemInfoNew));
            }

            // Returns 1 on both paths, including when only the fetch task was posted.
            result = 1;
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        return result;
    }

    /**
     * Returns one row per storage: its path, its free bytes (or -1), and a marker for the current
     * or last chosen path.
     */
    public static String[][] getStorages(Context context) {
        ArrayList<String> usbList = StorageList.getStorageList(context);
        String currentPath = DownloadPrefs.getPreference("download_preference",
                "current_download_path");
        String lastModifyPath = DownloadPrefs.getPreference("download_preference",
                "last_modify_download_path");

        int[] dim = new int[2];
        dim[0] = usbList.size();
        dim[1] = 3;

        // The same as new String[n][3], with every cell filled in by the loop.
        String[][] result = (String[][]) java.lang.reflect.Array.newInstance(String.class, dim);

        for (int i = 0; i < usbList.size(); i++) {
            String path = usbList.get(i);
            result[i][0] = path;

            // Only the primary external storage is checked for mounting. When it is not mounted,
            // its free space is given as -1.
            if (path.equals(Environment.getExternalStorageDirectory().getPath())) {
                if (!CommonStorageManager.isExternalStorageMounted()) {
                    result[i][1] = "-1";
                } else {
                    result[i][1] = String.valueOf(CommonStorageManager.getAvailableSpace(path));
                }
            } else {
                result[i][1] = String.valueOf(CommonStorageManager.getAvailableSpace(path));
            }

            // The current path is tested first, so a path that is both current and last chosen
            // gets 1.
            if (currentPath.equals(path)) {
                result[i][2] = String.valueOf(1);
            } else if (lastModifyPath != null && lastModifyPath.equals(path)) {
                result[i][2] = String.valueOf(2);
            } else {
                result[i][2] = String.valueOf(0);
            }
        }

        // An array's toString prints its type and identity, not the paths.
        TaggedLog.log(TAG + "getStorages() jstringer:" + result);
        return result;
    }

    /**
     * Accepts only a path from the storage list. The SD card path must also be mounted. Returns 1
     * when accepted, otherwise 0.
     */
    public static int setStoragePath(String storagePath, Context context) {
        int result = 0;
        TaggedLog.log(TAG + " setStoragePath() path :" + storagePath);
        ArrayList<String> usbList = StorageList.getStorageList(context);

        TaggedLog.log(TAG + " setStoragePath path :" + storagePath + " ; usbList.contains result:" + usbList.contains(storagePath));
        if (usbList.contains(storagePath)
                //当设置的路径是sdcard时，一定要查看是被挂载
                && (!CommonStorageManager.getSdcardPath().equals(storagePath) || CommonStorageManager.isExternalStorageMounted())) {

            String oldStoragePath = DownloadPrefs.getPreference("download_preference",
                    "current_download_path");
            // The change is reported with the current path before the new choice is saved.
            StatReporter.reportLocationChange(oldStoragePath, storagePath);
            // The choice goes to last_modify_download_path, so current_download_path is not
            // changed by this method.
            DownloadPrefs.setStringPreference("download_preference",
                    "last_modify_download_path", storagePath);
            result = 1;
        }

        TaggedLog.log(TAG + " setStoragePath(String path) path :" + storagePath + " result"
                + " :" + result);
        return result;
    }


    public static long getDeviceAvailable() {
        // The free space is measured on the /data/data partition.
        long free = CommonStorageManager.getAvailableSpace("/data/data");
        TaggedLog.log(TAG + " getDeviceAvailable() free_space:" + free);
        return free;
    }

    public static long getDeviceTotal() {
        long deviceTotal = CommonStorageManager.getPrimaryStorageTotalSpace();
        TaggedLog.log(TAG + " getDeviceTotal() deviceTotal:" + deviceTotal);
        return deviceTotal;
    }

    public static long getStorageTotal() {
        long totalSpace;
        // An unmounted card reports 0, the same as a full one.
        if (!CommonStorageManager.isExternalStorageMounted()) {
            totalSpace = 0;
        } else {
            totalSpace = CommonStorageManager.getTotalSpace(CommonStorageManager.getSdcardPath());

            TaggedLog.log(TAG + " getStorageTotal() totalSpace:" + totalSpace);

        }
        return totalSpace;
    }

    public static long getStorageAvailable() {
        long availableSpace;
        if (!CommonStorageManager.isExternalStorageMounted()) {
            availableSpace = 0;
        } else {
            availableSpace = CommonStorageManager.getAvailableSpace(CommonStorageManager.getSdcardPath());

            TaggedLog.log(TAG + " getStorageAvailable() totalSpace:" + availableSpace);

        }
        return availableSpace;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public static void stopAllDownloads() {
        // All queued and running downloads are paused through the manager, and no records are
        // written here.
        DownloadManager.getInstance().pauseAll();
    }

    public static String getDownloadFilePath(String code, int version) {
        // The path is resolved from the stored records.
        return DownloadRecords.getFilePath(code, version);
    }

    public static String getStoragePath() {
        String currentPath = DownloadPrefs.getDownloadPath();
        TaggedLog.log(TAG + " getStoragePath() current_path:" + currentPath);
        return currentPath;
    }

    /**
     * Serialises every stored item as an array of string arrays built by toHaxeMessage, in the
     * order DownloadRecords returns them.
     */
    public static String getAppsJson() {
        List<DownloadItem> apps = DownloadRecords.getAllItems();
        // The array is sized from the list, so the index never runs past its end.
        String[][] dapps = new String[apps.size()][];
        int index = 0;
        for(Iterator iterator = apps.iterator();iterator.hasNext();){
            DownloadItem appInfo = (DownloadItem)iterator.next();
            dapps[index++] = appInfo.toHaxeMessage();
        }
        Gson gson = new Gson();
        Log.i("gamecenter", "getApps"+gson.toJson(dapps).toString());
        // toJson runs a second time here. The first result went only to the log.
        return gson.toJson(dapps).toString();
    }

}
