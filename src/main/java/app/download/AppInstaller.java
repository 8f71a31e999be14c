/*
 * Static entry points that uninstall, install, queue installs for, list and launch apps, each
 * reporting success as an int, 1 or 0. install branches on the file suffix. An ".apk" goes to the
 * system package installer Activity, with AdbInstallThread as a fallback. A ".ptk" is either
 * queued on InstallTaskManager or answered with a SetPath event listing storage choices. Install
 * errors reach the dispatcher stored by setEventDispatcher, so that must be called first or errors
 * are dropped.
 */
package app.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.IEventDispatcher;
import com.talsavia.mobile.extension.IHaxeMessage;
import com.talsavia.mobile.service.AppService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppInstaller {
    public static final String TAG = AppInstaller.class.getSimpleName();
    private static IEventDispatcher eventDispatcher = null;

    /**
     * Returns 1 whenever the package is installed, even if no context was available to start the
     * prompt. A 1 therefore means a removal was requested, not that it happened.
     */
    public static int uninstall(String code) {
        HallDebugLog.debug(TAG + " uninstall()  code :" + code);
        int can_uninstall = 0;
        boolean is_installed = PackageUtils.hasPackage(code, AppService.getContext());

        if (is_installed) {
            Uri packageURI = Uri.parse("package:" + code);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            // Starting an Activity from a non-Activity context requires a new task.
            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context context = AppService.getContext();
            if (context != null) {
                context.startActivity(uninstallIntent);
            }
            can_uninstall = 1;
        }

        HallDebugLog.debug(TAG + " uninstall() end can_uninstall :" + can_uninstall + " ; code:" + code + " ;is_installed :" + is_installed);
        return can_uninstall;
    }

    /**
     * Returns 1 only for an existing ".apk" whose installer Activity did not throw. A ".ptk" is
     * handled but always returns 0. For example, "/x/g.ptk" with install_where 0 is queued to the
     * sdcard path and returns 0, while a missing file returns 0 and reports an error.
     */
    public static int install(String apkPath, int install_where) {
        HallDebugLog.debug(TAG + " install ...............:" + apkPath + " ,supportChooseDir:" + install_where);

        int can_install = 0;
        File apkFile = new File(apkPath);
        int appVersion = 0;
        String appCode = null;
        // Paths containing "putao" take the code from the local-path form with version fixed at 0;
        // all other paths parse both code and version.
        if (apkPath.contains("putao")) {
            appVersion = 0;
            appCode = AppPathUtil.getCodeFromLocalPath(apkFile.getPath());
        } else {
            appCode = AppPathUtil.getCodeFromPath(apkFile.getPath());
            appVersion = AppPathUtil.getVersionFromPath(apkFile.getPath());
        }

        if (apkFile.exists()) {
            // Grants read and traverse to all users on the file and its parent, so a process
            // running as another user can open the package.
            apkFile.setReadable(true, false);
            apkFile.setExecutable(true, false);
            File parentFile = apkFile.getParentFile();
            parentFile.setReadable(true, false);
            parentFile.setExecutable(true, false);
            if (apkPath.endsWith(".apk")) {
                can_install = 1;
                Uri uri = Uri.fromFile(apkFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                Context applicationContext = PtApplication.getInstance();
                if (applicationContext != null) {
                    try {
                        applicationContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new AdbInstallThread(apkFile).start();
                        can_install = 0;
                    }
                }
            }

            // install_where 0 queues the install onto the sdcard path, and 1 asks the UI to pick a
            // location; any other value does nothing for a ".ptk".
            if (apkPath.endsWith(".ptk") && 0 == install_where) {
                InstallTask installTask = new InstallTask();
                installTask.setCode(appCode);
                installTask.setPath(apkPath);
                installTask.setInstallDir(CommonStorageManager.getSdcardPath());
                installTask.setVersion(appVersion);
                installTask.setType(install_where);
                InstallTaskManager.getInstance().addTask(installTask);
            } else if (apkPath.endsWith(".ptk") && 1 == install_where) {
                // This branch uses AppService's dispatcher, not the one stored by
                // setEventDispatcher.
                IEventDispatcher dispatcher = AppService.getEventDispatcher();
                ArrayList<String> sdcardList = StorageList.getStoragePaths(PtApplication.getInstance());
                // Slot 0 holds "packageSize:packagePath", then one "availableSpace:storagePath"
                // per storage, so two storages give an array of three.
                int arrSize = 1 + sdcardList.size();
                String[] pathChoices = new String[arrSize];
                pathChoices[0] = "" + AppPathUtil.getFileSize(apkPath) + ":" + apkPath;
                for (int i = 0; i < sdcardList.size(); i++) {
                    pathChoices[i + 1] = "" + CommonStorageManager.getAvailableSpace(sdcardList.get(i)) + ":"
                            + sdcardList.get(i);
                }
                dispatcher.dispatchEvent(BaseExtension.EventType.SetPath.getName(), pathChoices);
            }

        } else {
            // A missing file is reported both to the install-error dispatcher and to StatReporter.
            can_install = 0;
            InstallMessage mInstallMessage = new InstallMessage();
            mInstallMessage.setCode(appCode);
            mInstallMessage.setErrorCode(13);
            AppInstaller.dispatchInstallError(mInstallMessage);
            StatReporter.reportError(appCode, appVersion, 20, "unziperror");
        }

        HallDebugLog.debug(TAG + " install end can_install :" + can_install);

        return can_install;
    }

    /**
     * Derives code and version exactly as install does, then always queues a type-1 task into the
     * given directory without checking the file; the result is always 0.
     */
    public static int enqueueInstallTask(String apkPath, String where) {
        int can_install = 0;
        File apkFile = new File(apkPath);
        int appVersion = 0;
        String appCode = null;
        if (apkPath.contains("putao")) {
            appVersion = 0;
            appCode = AppPathUtil.getCodeFromLocalPath(apkFile.getPath());
        } else {
            appCode = AppPathUtil.getCodeFromPath(apkFile.getPath());
            appVersion = AppPathUtil.getVersionFromPath(apkFile.getPath());
        }
        InstallTask installTask = new InstallTask();
        installTask.setCode(appCode);
        installTask.setPath(apkPath);
        installTask.setInstallDir(where);
        installTask.setVersion(appVersion);
        installTask.setType(1);
        InstallTaskManager.getInstance().addTask(installTask);

        return can_install;
    }

    public static void setEventDispatcher(IEventDispatcher dispatcher) {
        eventDispatcher = dispatcher;
    }

    /**
     * Silently does nothing until setEventDispatcher has stored a dispatcher, or when the message
     * is null.
     */
    public static void dispatchInstallError(IHaxeMessage message) {
        if (eventDispatcher != null && message != null) {
            eventDispatcher.dispatchEvent(BaseExtension.EventType.InstallError.getName(), message.toHaxeMessage());
        }
    }

    /**
     * Returns null when the database is unavailable. Otherwise it returns one {code, version,
     * size, installed} row per apptb record whose app_installed is nonzero, or an empty array when
     * there are none.
     */
    public static String[][] getApps() {
        HallDebugLog.debug(TAG + " getApps()");
        String[][] installedApps;
        AppDatabase dbUtils = AppDatabase.getInstance(PtApplication.getInstance());
        if (dbUtils == null) {
            installedApps = null;
        } else {
            // Null projection, selection and arguments read every column of every row.
            Cursor appTbCursor = dbUtils.query("apptb", null, null, null);
            List<String[]> apps = new ArrayList<String[]>();
            while (appTbCursor.moveToNext()) {
                String db_package_name = appTbCursor.getString(appTbCursor.getColumnIndex("code"));

                int db_package_version = appTbCursor.getInt(appTbCursor.getColumnIndex("version"));

                long db_package_size = appTbCursor.getLong(appTbCursor.getColumnIndex("app_size"));

                String db_package_data_file_path = appTbCursor.getString(appTbCursor
                        .getColumnIndex("data_file_path"));

                int db_installed = appTbCursor.getInt(appTbCursor.getColumnIndex("app_installed"));

                HallDebugLog.debug(TAG + " getApps() db_package_data_file_path:" + db_package_data_file_path
                        + " ; db_package_name:" + db_package_name + " ;db_package_version:" + db_package_version
                        + " ;db_package_size:" + db_package_size + " ;db_installed:" + db_installed);
                if (db_package_data_file_path == null) {
                    HallDebugLog.debug(TAG + "getApps() db_package_data_file_path is null ? :" + db_package_data_file_path);
                } else {
                    HallDebugLog.debug(TAG + "getApps() db_package_data_file_path is null ? :" + db_package_data_file_path);
                    getDataSize(db_package_data_file_path);
                }

                if (db_installed != 0) {

                    // 已经安装
                    String[] installedApp = new String[] { db_package_name, String.valueOf(db_package_version),
                            String.valueOf(db_package_size), String.valueOf(db_installed) };
                    apps.add(installedApp);

                }

            }
            // The cursor is closed only after the loop has read every row.
            if (appTbCursor != null && !appTbCursor.isClosed()) {
                appTbCursor.close();
            }

            HallDebugLog.debug(TAG + " getApps() end:" + apps.toString());

            installedApps = apps.toArray(new String[apps.size()][]);
        }
        return installedApps;
    }

    /**
     * Sums File.length over a comma-separated path list; a missing file counts as 0, so "a,b" with
     * a 10-byte a and no b gives 10.
     */
    private static long getDataSize(String dataFilePath) {
        HallDebugLog.debug(TAG + " getDataSize() path:" + dataFilePath);
        long totalSize = 0;
        String[] dataFileArr = dataFilePath.split(",");
        for (int i = 0; i < dataFileArr.length; i++) {
            File file = new File(dataFileArr[i]);
            totalSize += file.length();
        }
        HallDebugLog.debug(TAG + " getDataSize() path:" + dataFilePath + " ; count size:" + totalSize);
        return totalSize;
    }

    /**
     * Returns 1 only after the package's launcher Activity is started and the launch reported. An
     * unknown package (NameNotFoundException) or one with no launcher Activity returns 0, as does
     * a null application context.
     */
    public static int launchApp(String code) {
        Context context = PtApplication.getInstance();
        int can_launch = 0;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(code, 0);
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(pi.packageName);

                List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, 0);
                // a package with no launcher activity is not launched
                ResolveInfo ri = launchers.isEmpty() ? null : launchers.get(0);
                if (ri != null) {
                    String packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;

                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);

                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName mComponent = new ComponentName(packageName, className);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Bundle bundle = new Bundle();
                    // Extra that tells the launched app it was started from here.
                    bundle.putInt("ptgame", 1);
                    mainIntent.putExtras(bundle);

                    mainIntent.setComponent(mComponent);
                    context.startActivity(mainIntent);

                    StatReporter.reportEvent("launch", pi.versionCode, pi.versionName);

                    can_launch = 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                can_launch = 0;
                e.printStackTrace();
                HallDebugLog.debug(TAG + ":  NameNotFoundException msg:" + e.getMessage());
            }
        }
        return can_launch;
    }
}
