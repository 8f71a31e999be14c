package app.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;

/**
 * The mounted storage roots: the external storage directory first (exactly as
 * Environment.getExternalStorageDirectory().getPath() gives it), then every other mounted volume,
 * such as USB drives.
 */
public class StorageList {

	public static ArrayList<String> getStorageList(Context context) {
		ArrayList<String> paths = new ArrayList<String>();
		if (CommonStorageManager.isExternalStorageMounted())
			paths.add(Environment.getExternalStorageDirectory().getPath());
		if (Build.VERSION.SDK_INT >= 24) {
			StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			for (StorageVolume volume : manager.getStorageVolumes()) {
				String path = volumePath(volume);
				if (path != null && Environment.MEDIA_MOUNTED.equals(volume.getState()) && !paths.contains(path))
					paths.add(path);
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

	private static String volumePath(StorageVolume volume) {
		if (Build.VERSION.SDK_INT >= 30) {
			File dir = volume.getDirectory();
			return dir == null ? null : dir.getPath();
		}
		try {
			// before API 30 the path is only offered by the hidden getPath
			return (String) StorageVolume.class.getMethod("getPath").invoke(volume);
		} catch (Exception e) {
			return null;
		}
	}
}
