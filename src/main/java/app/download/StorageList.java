/*
 * Builds the list fresh on each call. It holds the primary external storage path when that is
 * mounted. On API 30 and later it then adds the directory of each mounted StorageManager volume
 * that is not listed yet. Below API 30 only the primary path can appear, and the list is empty
 * while it is unmounted.
 */
package app.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;

/**
 * The mounted storage roots, external storage first (as the exact string of
 * Environment.getExternalStorageDirectory().getPath()), then the other mounted volumes such as
 * USB drives. The three names are one list.
 */
public class StorageList {

	public static ArrayList<String> getStorageList(Context context) {
		ArrayList<String> paths = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			paths.add(Environment.getExternalStorageDirectory().getPath());
		}
		if (Build.VERSION.SDK_INT >= 30) {
			StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			for (StorageVolume volume : storageManager.getStorageVolumes()) {
				File dir = volume.getDirectory();
				// A volume with no directory, or not mounted, is skipped. The contains check keeps
				// the primary path from appearing twice.
				if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState()) && !paths.contains(dir.getPath())) {
					paths.add(dir.getPath());
				}
			}
		}
		return paths;
	}

	public static ArrayList<String> getStoragePath(Context context) {
		return getStorageList(context);
	}

	public static ArrayList<String> getStoragePaths(Context context) {
		return getStorageList(context);
	}
}
