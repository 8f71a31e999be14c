/*
 * Keeps the current download directory in a private shared-preferences file and reconciles it with
 * the storage volumes present at startup. initPreferences seeds defaults on the first run through
 * initPreference, then syncPreference checks the stored paths against the list from StorageList
 * and rewrites current_download_path. All reads and writes go through the static appContext, which
 * initPreference sets, so the getters and putters need it to have run first.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsavia.mobile.PtApplication;

import java.util.ArrayList;

public class PreferenceManager {

	/**
	 * Set only in initPreference, from the application instance rather than from a passed Context.
	 */
	private static Context appContext;

	public PreferenceManager() {
	}

	public static String getString(String name, String key) {
		SharedPreferences sharedpreferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Returns null when the key is absent.
		return sharedpreferences.getString(key, null);
	}

	public static void initPreferences(Context context) {
		HallDebugLog.debug(" initSharedPreference()");
		String prefsName = "download_preference";
		initPreference(prefsName, context);
		ArrayList<String> currentStorageList = StorageList.getStorageList(context);
		syncPreference(prefsName, currentStorageList);
		HallDebugLog.debug(" initSharedPreference() end");
	}

	public static void initPreference(String name, Context context) {
		HallDebugLog.debug((new StringBuilder("AppSharePreferanceManager initSharedPreference name:")).append(name).toString());
		// The context argument is not used; the application instance serves all later preference
		// calls.
		appContext = PtApplication.getInstance();
		boolean first = appContext.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean("first", true);
		// On the first run the flag is cleared and the path defaults to the SD card when external
		// storage is mounted, otherwise to the parent of the app's files directory.
		if (first) {
			putBoolean(name, "first", Boolean.valueOf(false));
			if (CommonStorageManager.isExternalStorageMounted()) {
				putString(name, "current_download_path", CommonStorageManager.getSdcardPath());
			} else {
				putString(name, "current_download_path", appContext.getFilesDir().getParent());
			}
			putString(name, "last_modify_download_path", null);
		}
		HallDebugLog.debug((new StringBuilder("AppSharePreferanceManager sharepreferece is first:")).append(first).toString());
	}

	public static void putBoolean(String name, String key, Boolean value) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value.booleanValue());
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static void putString(String name, String key, String value) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * A pending last_modify_download_path wins if it is still valid. Otherwise the current path is
	 * kept if valid, then the SD card path is used if mounted, then the files directory's parent.
	 * In both branches where a pending path exists, it is cleared afterwards.
	 */
	public static void syncPreference(String prefsName, ArrayList<String> currentStorageList) {
		HallDebugLog.debug((new StringBuilder("AppSharePreferanceManager syncSharedPreference name:")).append(prefsName).toString());
		String lastModifyPath = getString(prefsName, "last_modify_download_path");
		String currentPath = getString(prefsName, "current_download_path");
		if (lastModifyPath == null) {
			if (isPathValid(currentPath, currentStorageList)) {
				putString(prefsName, "current_download_path", currentPath);
			} else if (CommonStorageManager.isExternalStorageMounted()) {
				putString(prefsName, "current_download_path", CommonStorageManager.getSdcardPath());
			} else {
				putString(prefsName, "current_download_path", appContext.getFilesDir().getParent());
			}
		} else if (isPathValid(lastModifyPath, currentStorageList)) {
			putString(prefsName, "current_download_path", lastModifyPath);
			putString(prefsName, "last_modify_download_path", null);
		} else {
			if (isPathValid(currentPath, currentStorageList)) {
				putString(prefsName, "current_download_path", currentPath);
			} else if (CommonStorageManager.isExternalStorageMounted()) {
				putString(prefsName, "current_download_path", CommonStorageManager.getSdcardPath());
			} else {
				putString(prefsName, "current_download_path", appContext.getFilesDir().getParent());
			}
			putString(prefsName, "last_modify_download_path", null);
		}
		HallDebugLog.debug((new StringBuilder("AppSharePreferanceManager syncSharedPreference end:")).toString());
	}

	/**
	 * A path is valid only if the storage list contains it; when it equals the SD card path,
	 * external storage must also be mounted. A path not in the list, such as null, is invalid.
	 */
	private static boolean isPathValid(String path, ArrayList<String> storageList) {
		boolean valid = true;
		if (storageList.contains(path)) {
			if (CommonStorageManager.getSdcardPath().equals(path) && !CommonStorageManager.isExternalStorageMounted()) {
				valid = false;
			}
		} else {
			valid = false;
		}
		return valid;
	}
}
