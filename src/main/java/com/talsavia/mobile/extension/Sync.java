/*
 * Connects Haxe calls to a bound ImageService that runs resource syncs, and manages the local
 * resource files under /data/data/<package>/man/. onCreate records the instance, clears stale
 * index files on a first run, sets the screen level and binds the service. The ServiceConnection
 * then stores the service in a static field that getToken and sync read. sync waits on a worker
 * thread for that binding, then hands the service a SyncProgressManager wired to the Haxe callback
 * and to a finish listener that sends a broadcast. picture, syncImage and thumbs instead post
 * their work to a static Handler, creating one SyncResourceService per call.
 */
package com.talsavia.mobile.extension;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import app.download.AppInfoUtil;
import app.download.HallDebugLog;
import app.download.DisplayInfo;
import app.download.FirstRunChecker;
import app.download.ResourcePaths;
import app.download.StatReporter;

import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.async.ImageService;
import com.talsavia.mobile.async.SyncFinishListener;
import com.talsavia.mobile.async.SyncProgressManager;
import com.talsavia.mobile.async.SyncResourceService;
import com.talsavia.mobile.model.ApiUrls;

import java.io.File;

import org.haxe.nme.HaxeObject;

public class Sync extends BaseExtension {

    static String TAG = "SyncExtension";

    /**
     * Set in onCreate; sync's worker thread calls bindImageService on it, so onCreate must have
     * run before sync is called.
     */
    static Sync instance = null;
    /**
     * Shared by the connection callbacks, getToken and sync; it is null until onServiceConnected
     * runs and becomes null again in onServiceDisconnected.
     */
    static ImageService imageService = null;
    /**
     * Holds the SyncProgressManager singleton as wired up by the latest sync call that found the
     * service.
     */
    static SyncProgressManager syncClient = null;
    /**
     * Created when the class loads; the no-argument Handler constructor ties it to the looper of
     * the loading thread, and that is where picture, syncImage and thumbs run their posted work.
     */
    private static SyncHandler handler = new SyncHandler();
    public static Boolean isFileExists = true;
    /**
     * Set from FirstRunChecker in onCreate; when true, deleteOldFiles runs before the service is
     * bound.
     */
    public static Boolean isFirst = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ImageServiceBinder to reach the service object directly, which
            // is how getToken and sync use it from here on.
            imageService = ((ImageService.ImageServiceBinder) service).getService();
            HallDebugLog.debug(TAG, "imageService connected, isFirst = " + isFirst);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the field makes sync's wait loop bind again, and makes getToken stop asking
            // the service for new tokens.
            imageService = null;
            HallDebugLog.debug(TAG, "imageService is null ,sync on destory");
        }
    };

    /**
     * Returns true only when all six entries exist under /data/data/<package>/man/, and the loop
     * keeps checking after a miss. For package a.b, indexFile is looked up as /data/data/a.b/man/
     * followed by that name.
     */
    public static boolean fileExists() {

        String data_dir = "/data/data/";
        String man_dir = "/man/";

        boolean allExist = true;
        
        String[] fileStrings = new String[]{ResourcePaths.iconDir, ResourcePaths.posterDir, ResourcePaths.indexFile, ResourcePaths.indexJson, ResourcePaths.topicJson, ResourcePaths.mappingJson};
        
        for (int i = 0; i < fileStrings.length; i++) {
            File file = new File(data_dir + getAppId() + man_dir + fileStrings[i]);
            if (!file.exists())
            {
                allExist = false;
            }
        }
        return allExist;
    }

    /**
     * Removes the index, mapping and app files that exist in the same man directory and skips
     * absent ones; the return value of delete is ignored. onCreate calls it only on a first run.
     */
    private static void deleteOldFiles() {

        String data_dir = "/data/data/";
        String man_dir = "/man/";

        String[] fileStrings = new String[]{ResourcePaths.indexFile, ResourcePaths.mappingJson, ResourcePaths.indexJson, ResourcePaths.appJson};

        for (int i = 0; i < fileStrings.length; i++) {
            File file = new File(data_dir + getAppId() + man_dir + fileStrings[i]);
            if (file.exists()) {
                file.delete();
            }
        }

    }

    private static String getAppId() {
        return PtApplication.getAppPackageName();
    }

    public static String getHost() {
        return ApiUrls.apiHost;
    }

    /**
     * Returns the cached ImageService.token. Only when that is null does it ask the bound service
     * for a token and cache it; before the service is connected it returns null.
     */
    public static String getToken() {
        if (ImageService.token != null) {
            Log.i("TOKEN", "token");
            return ImageService.token;
        } else {
            Log.i("TOKEN", "getToken");
            if (imageService != null) {
                ImageService.token = imageService.requestToken();
            }
            return ImageService.token;
        }
    }

    public static int getTotalmem() {
        return DisplayInfo.totalMemoryMb;
    }

    /**
     * Returns at once. A worker thread tries bindImageService up to five times and sleeps one
     * second after each try, so it normally waits about five seconds before giving up. An
     * interrupted sleep does not advance the counter, so that try is repeated. On success the
     * progress manager gets the Haxe callback and a SyncFinishCallbak before the service starts a
     * sync with false. On failure the callback receives an onStateChanged event with a fixed code
     * string.
     */
    public static void sync(final HaxeObject callback) {
        HallDebugLog.debug(TAG, "Call sync from haxe,syncInstance=" + imageService + " instance=" + instance + " callback=" + callback);

        new Thread() {
            public void run() {
                int counter = 0;
                while (imageService == null && counter < 5) {
                    instance.bindImageService();
                    try {
                        Thread.sleep(1000);
                        counter++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (imageService != null) {
                    syncClient = SyncProgressManager.getInstance();
                    syncClient.setListener(callback);
                    syncClient.setFinishCallback(new SyncFinishCallbak());
                    imageService.setSyncManager(syncClient);
                    // The returned flag is only logged; progress reaches Haxe through syncClient
                    // and its listener.
                    boolean result = imageService.startSync(false);
                    HallDebugLog.debug(TAG, "Result of calling sync method " + result);
                } else {
                    haxeCallback(callback, HaxeCallBackEnum.onStateChanged.getName(), new Object[]{"14,1000"});
                    HallDebugLog.debug(TAG, "Can't bind to ImageService,failed to start");
                }

            }
        }.start();

    }

    /**
     * Queues the picture sync on the handler's thread, using a fresh SyncResourceService bound to
     * this callback.
     */
    public static void picture(final String path, final HaxeObject callback) {
        handler.post(new Runnable() {
            public void run() {
                new SyncResourceService(callback).beginSyncPic(path);
            }
        });
    }

    /**
     * Promotes downloaded files: each file in the man directory whose name contains .new loses the
     * text from its last dot onward, so index.json.new becomes index.json. If the directory is
     * missing, listFiles returns null and nothing happens; the result of renameTo is ignored.
     */
    public static void renameFile() {
        String data_dir = "/data/data/";
        String man_dir = "/man/";
        File file = new File(data_dir + getAppId() + man_dir);
        File[] files = file.listFiles();
        if (files != null)
            try {
                for (int i = 0; i < files.length; i++) {

                    File f = files[i];
                    String fileName = f.getName();
                    if (fileName.contains(".new")) {
                        int lastI = fileName.lastIndexOf(".");
                        // getParent keeps the renamed file in the same directory.
                        f.renameTo(new File(f.getParent() + "/" + fileName.substring(0, lastI)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Same pattern as picture, but calls syncImage on a new SyncResourceService.
     */
    public static void syncImage(final String path, final HaxeObject callback) {
        handler.post(new Runnable() {
            public void run() {
                new SyncResourceService(callback).syncImage(path);
            }
        });
    }

    /**
     * Same pattern again, handing the raw data string to beginSync.
     */
    public static void thumbs(final String data, final HaxeObject callback) {
        handler.post(new Runnable() {
            public void run() {
                new SyncResourceService(callback).beginSync(data);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        HallDebugLog.debug(TAG, "SyncExtension=============onCreate");
        long startTime = System.currentTimeMillis();
        // Assigned before anything else runs, so a sync thread started later can call
        // bindImageService on this instance.
        instance = this;
        super.onCreate(savedInstanceState);

        // Reports a start event carrying this build's version code and version name.
        StatReporter.reportAdvertisement("start", AppInfoUtil.getVersionCode(mainContext), AppInfoUtil.getVersionName(mainContext));

        HallDebugLog.debug("BootTest sync extension on Create 1:" + (System.currentTimeMillis() - startTime));
        // On a first run, the old index, mapping and app files are removed before the service is
        // bound.
        isFirst = FirstRunChecker.checkFirstRun();
        if (isFirst) {
            deleteOldFiles();
        }

        HallDebugLog.debug("BootTest sync extension on Create 2:" + (System.currentTimeMillis() - startTime));

        HallDebugLog.debug(TAG, "Check thread id in activity, id=" + Thread.currentThread().getId());
        // Sets DisplayInfo.screenLevel, which ApiUrls appends as the r parameter of asset URLs.
        DisplayInfo.initScreenLevel(mainContext);

        // Binding here means a later sync call usually finds imageService set and skips its wait
        // loop.
        bindImageService();

        HallDebugLog.debug("BootTest sync extension on Create 3:" + (System.currentTimeMillis() - startTime));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindImageService(serviceConnection);
    }

    @Override
    public void onStop() {
        HallDebugLog.debug(TAG, "SyncExtension=============onStop");
        super.onStop();
        unbindImageService(serviceConnection);
    }

    /**
     * Starts ImageService only when isServiceRunning reports it is not running, then binds. The
     * service arrives later through serviceConnection, not when this method returns.
     */
    final void bindImageService() {
        if (!isServiceRunning(ImageService.class)) {
            startBackgroundService(ImageService.class);
        }
        bindToService(ImageService.class, serviceConnection);

    }

    /**
     * Ignores version and mode. It broadcasts a fixed upgrade-init action whose callParent extra
     * is syncParent, using the shared mainContext.
     */
    static class SyncFinishCallbak implements SyncFinishListener {

        @Override
        public void onFinish(int version, int mode) {
            Intent intent = new Intent();
            intent.setAction("com.talsavia.init_upgrade_action");
            intent.putExtra("callParent", "syncParent");
            mainContext.sendBroadcast(intent);
        }

    }

    /**
     * Adds nothing to Handler; it is used only to post runnables.
     */
    private static class SyncHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
