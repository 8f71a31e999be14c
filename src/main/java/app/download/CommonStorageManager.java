/*
 * Static helpers that read storage sizes through StatFs and the external storage state, and that
 * turn byte counts into whole megabytes. Any failure is logged and reported as zero space.
 */
package app.download;

import android.os.Environment;
import android.os.StatFs;

import com.talsavia.mobile.PtApplication;

public class CommonStorageManager {

	/**
	 * 将byte转换为MB返回整数值
	 */
	public static int toSizeInMb(long byteSize) {
		HallDebugLog.debug("CommonStorageManagergetSizeInMb input size:"+byteSize);
		int sizeInMb   = 0;
		// Above 1 MiB the size is floored, e.g. 3,500,000 bytes gives 3. Exactly 0 gives 0. Any
		// other value gives 1, including negative values and exactly 1,048,576.
		if (byteSize > 1024 * 1024) {
			sizeInMb = (int) Math.floor((float) byteSize / (1024.0f * 1024.0f));
		} else if (byteSize == 0) {
			sizeInMb = 0;
		} else {
			sizeInMb = 1;
		}
		HallDebugLog.debug("CommonStorageManagergetSizeInMb tmpSize:"+sizeInMb);
		return sizeInMb;
	}

	// 获取sdcard有总空间
	public static long getTotalSpace(String folder) {
		long space = 0;
		try {
			StatFs statFs = new StatFs(folder);
			long blockSize = statFs.getBlockSize();
			long blockCounts = statFs.getBlockCount();
			// Total bytes are block count times block size; on any exception the result stays 0.
			space = blockCounts * blockSize;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return space;
	}


	public static String getSdcardPath()
	{
		String  path = Environment.getExternalStorageDirectory().getPath();
		HallDebugLog.debug("CommonStorageManager getSdcardPath() path:"+path);
		return path;
	}


	public static long getPrimaryStorageTotalSpace() {
		// Uses the first path StorageList returns, so that list must not be empty.
		return CommonStorageManager.getTotalSpace(StorageList.getStoragePaths(PtApplication.getContext()).get(0));
	}

	public static long getAvailableSpace(String folder) {
		long blockSize =0;
		long freeBlocks =0;
		long spacesize = 0;
		try {
			StatFs statFs = new StatFs(folder);

			blockSize = statFs.getBlockSize();// 块大小
			freeBlocks = statFs.getAvailableBlocks();// 可用块数



			// 计算可用空闲空间即剩余空间
			spacesize = freeBlocks * blockSize;

			HallDebugLog.debug("CommonStorageManager readBlockSpaceSize blockSize:"
							  +blockSize+" ;freeBlocks:"+freeBlocks+" ;spacesize:"
							   +spacesize+" ;path:"+folder);
		} catch (Exception ex) {
			ex.printStackTrace();
			spacesize = 0;
		}
		return spacesize;
	}

	public static boolean isExternalStorageMounted() {
		String state;
		state = Environment.getExternalStorageState();
		// Only the plain mounted state counts; any other state string returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

}
