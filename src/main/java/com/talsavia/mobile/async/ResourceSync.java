/*
 * Downloads resources into a per-package cache under /data/data and reports each outcome to a
 * SyncCallback, either as a success message or as a failure status code. beginSync, syncImage and
 * syncPicture each start a GET on the shared client. Each passes a response handler that later
 * calls back into saveFile and the report methods.
 */
package com.talsavia.mobile.async;

import android.util.Log;

import app.download.SyncLog;
import app.download.Md5Hash;

import com.talsavia.mobile.extension.Sync;
import com.talsavia.mobile.model.HttpClientHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResourceSync {
	/**
	 * This is read when the class is initialised, so Sync.mainContext must already be set; every
	 * cache path below is derived from it.
	 */
	public static String packageName = Sync.mainContext.getPackageName();
	private static String dataDirRoot = "/data/data/";
	private static String dataDirPath = dataDirRoot + packageName;

	static String cacheDir = dataDirPath + "/man/";
	static String thumbsDir = "thumbs/";
	static String imageExtension = "p";
	static String thumbsFullPath = cacheDir + thumbsDir;
	SyncCallback callback = null;

	public ResourceSync(HaxeSyncCallback haxeCallback) {
		this.callback = haxeCallback;
	}

	public void reportFailure(int statusCode) {
		callback.notifyFailure(statusCode);
	}

	/**
	 * Creates or truncates the file and writes the whole body. The stream is closed even if the
	 * write throws, and the IOException goes back to the calling handler.
	 */
	public void saveFile(File file, byte[] responseBody) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(responseBody);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	public void reportSuccess(String message) {
		callback.notifySuccess(message);
	}

	public void beginSync(String args) {
		String[] STR_ARGS = args.split("\\|\\|");
		Log.i("PTL", "args "+STR_ARGS[0]);
		
		// The input needs at least two "||"-separated parts, since STR_ARGS[1] is the URL.
		HttpClientHolder.getClient().get(STR_ARGS[1], null, new ThumbnailResponseHandler(this, STR_ARGS));
	}

	public void syncImage(String url) {
		SyncLog.info("ResourceSync", url);
		File file = new File(cacheDir + thumbsDir,
				Md5Hash.md5(url) + "." + imageExtension);
		// An already cached file is reported at once, with no request.
		if (file.exists()) {
			reportSuccess(file.getPath());
		} else {
			HttpClientHolder.getClient().get(url, null,
					new ResourceFileHandler(this, url));
		}
	}

	public void syncPicture(String args) {
		String[] STR_ARGS = args.split("\\|\\|");
		HttpClientHolder.getClient().get(STR_ARGS[1], null,
				new PictureResponseHandler(this, STR_ARGS));
	}

	public void reportPictureFailure(int statusCode) {
		callback.notifyFailure(statusCode);
	}

	public void reportPictureSuccess(String message) {
		callback.notifySuccess(message);
	}
}
