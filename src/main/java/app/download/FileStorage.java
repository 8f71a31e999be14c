/*
 * Turns a directory and file name into one path and deletes by that path; the two delete variants
 * both go through deleteFile.
 */
package app.download;

import java.io.File;

/**
 * Paths and deletes of the downloaded files, and the space check before a download starts.
 */
public class FileStorage {

	public static String getFilePath(String dir, String name) {
		return dir + File.separator + name;
	}

	/**
	 * True when the download directory has room for the bytes still to come.
	 */
	public static boolean hasEnoughSpace(DownloadItem item) {
		// Needs room for only the remaining bytes and a strictly larger free space: 100 total, 40
		// done gives 60 needed, and exactly 60 free returns false.
		long needed = item.getTotalSize() - item.getDownloadedSize();
		return CommonStorageManager.getAvailableSpace(item.getSavePath()) > needed;
	}

	public static void deleteFile(String dir, String name) {
		FileUtils.deleteFile(getFilePath(dir, name));
	}

	public static void deleteApk(String dir, String name) {
		deleteFile(dir, name);
	}

	public static void deleteDownloadFile(String dir, String name) {
		deleteFile(dir, name);
	}
}
