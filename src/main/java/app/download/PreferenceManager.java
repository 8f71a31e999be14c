package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsavia.mobile.PtApplication;

import java.util.ArrayList;

public class PreferenceManager {

	/**
	 * Set only by initPreference. Every other method needs that call first.
	 */
	private static Context appContext;

	public PreferenceManager() {
	}

	public static String getString2(String s, String s1) {
		SharedPreferences sharedpreferences = appContext.getSharedPreferences(s, 0);
		return sharedpreferences.getString(s1, null);
	}

	/**
	 * Order matters: initPreference sets appContext and seeds defaults before syncPreference reads
	 * them.
	 */
	public static void initPreferences(Context context) {
		HallDebugLog.debug(" initSharedPreference()");
		String listKey = "download_preference";
		initPreference(listKey, context);
		ArrayList<String> curentStorageList = StorageList.getStorageList(context);
		syncPreference(listKey, curentStorageList);
		HallDebugLog.debug(" initSharedPreference() end");
	}

	public static void initPreference(String name, Context context) {
		HallDebugLog.debug((new StringBuilder("AppSharePreferanceManager initSharedPreference name:")).append(name).toString());
		appContext = PtApplication.getInstance();
		// Defaults are written only while "first" is still true, and the flag is cleared before
		// seeding.
		boolean first = appContext.getSharedPreferences(name, 0).getBoolean("first", true);
		if (first) {
			putBoolean(name, "first", Boolean.valueOf(false));
			if (CommonStorageManager.isExternalStorageMounted()) {
				putString(name, "current_download_path", CommonStorageManager.getSdcardPath2());
			} else {
				// Without mounted external storage, falls back to the parent of the app's files
				// directory.
				putString(name, "current_download_path", appContext.getFilesDir().getParent());
			}
			putString(name, "last_modify_download_path", null);
		}
		HallDebugLog.debug((new StringBuilder("AppSharePreferanceManager sharepreferece is first:")).append(first).toString());
	}

	public static void putBoolean(String s, String s1, Boolean boolean1) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(s, 0).edit();
		editor.putBoolean(s1, boolean1.booleanValue());
		editor.commit();
	}

	public static void putString(String s, String s1, String s2) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(s, 0).edit();
		editor.putString(s1, s2);
		editor.commit();
	}

	/**
	 * Picks current_download_path in this order: a valid last_modify path, then a still-valid
	 * current path, then external storage if mounted, then app storage. last_modify is cleared
	 * whenever it was set.
	 */
	public static void syncPreference(String listKey, ArrayList<String> currentStorageList) {
		HallDebugLog.debug((new StringBuilder("AppSharePreferanceManager syncSharedPreference name:")).append(listKey).toString());
		String s_last_modify_download_path = getString2(listKey, "last_modify_download_path");
		String s_current_download_path = getString2(listKey, "current_download_path");
		if (s_last_modify_download_path == null) {
			if (isPathValid(s_current_download_path, currentStorageList)) {
				putString(listKey, "current_download_path", s_current_download_path);
			} else if (CommonStorageManager.isExternalStorageMounted()) {
				putString(listKey, "current_download_path", CommonStorageManager.getSdcardPath2());
			} else {
				putString(listKey, "current_download_path", appContext.getFilesDir().getParent());
			}
		} else if (isPathValid(s_last_modify_download_path, currentStorageList)) {
			putString(listKey, "current_download_path", s_last_modify_download_path);
			putString(listKey, "last_modify_download_path", null);
		} else {
			if (isPathValid(s_current_download_path, currentStorageList)) {
				putString(listKey, "current_download_path", s_current_download_path);
			} else if (CommonStorageManager.isExternalStorageMounted()) {
				putString(listKey, "current_download_path", CommonStorageManager.getSdcardPath2());
			} else {
				putString(listKey, "current_download_path", appContext.getFilesDir().getParent());
			}
			putString(listKey, "last_modify_download_path", null);
		}
		HallDebugLog.debug((new StringBuilder("AppSharePreferanceManager syncSharedPreference end:")).toString());
	}

	/**
	 * Valid only if the path is in the storage list and, when it is the sdcard path, external
	 * storage is mounted.
	 */
	private static boolean isPathValid(String s, ArrayList<String> arraylist) {
		boolean flag = true;
		if (arraylist.contains(s)) {
			if (CommonStorageManager.getSdcardPath2().equals(s) && !CommonStorageManager.isExternalStorageMounted()) {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;
	}
}
