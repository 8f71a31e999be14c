/*
 * Works out whether this launch is the first one since the installed versionCode changed. It
 * compares the installed versionCode with the last value saved in the "first" preference file.
 * When they differ, it saves the new code, sends a "first" statistics report and caches true;
 * otherwise it caches false. getShowFlag returns the cached result without checking again.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talsavia.mobile.PtApplication;

public class FirstRunChecker {

	/**
	 * Stays false until checkFirstRun has been called.
	 */
	private static Boolean showFlag = false;

	/**
	 *检查是否第一次运行
	 */
	public static Boolean checkFirstRun() {

		SharedPreferences prefs = PtApplication.getAppContext()
				.getSharedPreferences("first", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing has been saved yet, so a fresh install counts as a first run
		// unless its versionCode is 0.
		int localVersion = prefs.getInt("versionCode", 0);
		int versionCode = getVersionCode();
		// Any difference counts, so both an upgrade and a downgrade count as a first run.
		if (localVersion != versionCode) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("versionCode", getVersionCode());
			// The new code is saved before the report is sent, so the report goes out once per
			// version change.
			editor.commit();
			HallDebugLog.info("isShow return true> ");
			StatReporter.reportAdvertisement("first",
					AppInfoUtil.getVersionCode(PtApplication.getAppContext()),
					AppInfoUtil.getVersionName(PtApplication.getAppContext()));
			showFlag = true;

		} else {
			HallDebugLog.info("isShow return false> ");
			showFlag = false;
		}
		return showFlag;
	}

	public static Boolean getShowFlag() {
		return showFlag;
	}

	public static int getVersionCode() {
		PackageManager pm = PtApplication.getAppContext().getPackageManager();

		PackageInfo pi = null;

		try {
			pi = pm.getPackageInfo(PtApplication.getAppContext().getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionCode;
	}

}
