/*
 * Keeps the single Application object in a static field for code that has no context, sets up
 * FileDownloader at launch, and reads this package's meta-data and declared services through the
 * package manager. All static members depend on onCreate having run; before that the getters
 * return null.
 */
package com.talsavia.mobile;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Process;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * The application: the global context that the whole tree reaches through its static getters, and
 * the set-up of the download library.
 */
public class PtApplication extends Application {
	private static PtApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first, so the getters work from this point on.
		instance = this;
		FileDownloader.setup(this);
	}

	/**
	 * This and the next three getters return the same object under different names and types.
	 */
	public static PtApplication getInstance() {
		return instance;
	}

	public static PtApplication get() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	public static String getAppPackageName() {
		return instance.getPackageName();
	}

	public static String getAppId() {
		return getAppPackageName();
	}

	/**
	 * The storage root that holds the "ptgame" download directory.
	 */
	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The PT_EXIT meta-data flag: whether hiding the app ends it.
	 */
	public static boolean shouldExitOnHide() {
		try {
			ApplicationInfo appInfo = instance.getPackageManager().getApplicationInfo(instance.getPackageName(),
					PackageManager.GET_META_DATA);
			// Missing meta-data, or a PT_EXIT that is absent or not a boolean, reads as false.
			return appInfo.metaData != null && appInfo.metaData.getBoolean("PT_EXIT");
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package also reads as false.
			return false;
		}
	}

	/**
	 * Stops every service the manifest declares for this package, then ends the process.
	 */
	public static void exit() {
		try {
			PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(),
					PackageManager.GET_SERVICES);
			// services is null when the manifest declares none.
			if (info.services != null) {
				for (ServiceInfo service : info.services) {
					// Explicit component names address only the services this package declares.
					instance.stopService(new Intent().setComponent(new ComponentName(service.packageName, service.name)));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached even when the service lookup failed.
		Process.killProcess(Process.myPid());
	}
}
