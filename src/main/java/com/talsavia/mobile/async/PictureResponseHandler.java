/*
 * Handles a picture download started by ResourceSync.syncPicture, whose input was split on "||".
 * args[1] is the URL, args[2] a subdirectory under the cache directory, and args[0] a label that
 * is echoed back. The body is saved as the MD5 of the URL plus the image extension. The owner then
 * gets "label||path" on success, or the status code on any failure.
 */
package com.talsavia.mobile.async;

import app.download.Md5Hash;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

class PictureResponseHandler extends BinaryHttpResponseHandler {

	final ResourceSync owner;
	final String[] args;

	PictureResponseHandler(ResourceSync owner, String[] args) {
		super();
		this.owner = owner;
		this.args = args;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		owner.reportPictureFailure(statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		File parent_file = new File(ResourceSync.cacheDir+args[2]);
		// args[2] is appended to cacheDir as given, so a value such as "../x" would resolve
		// outside it. This check rejects such a value before any directory is created.
		if (!isWithin(new File(ResourceSync.cacheDir), parent_file)) {
			owner.reportPictureFailure(statusCode);
			return;
		}
		if(!parent_file.exists()){
			parent_file.mkdirs();
		}
		File file = new File(parent_file,
				Md5Hash.md5(args[1])+ "." + ResourceSync.imageExtension);
		try {
			String contentLength = null;
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Content-Length")) {
					contentLength = headers[i].getValue();
				}
			}
			// A missing Content-Length still saves the body. A mismatching length skips the write
			// and reports a failure.
			if (contentLength != null) {
				if (Integer.valueOf(contentLength).intValue() == responseBody.length) {
					owner.saveFile(file, responseBody);
				} else {
					owner.reportPictureFailure(statusCode);
					return;
				}
			}else{
				owner.saveFile(file, responseBody);
			}
			owner.reportPictureSuccess(args[0]+ "||"+parent_file+ "/"+Md5Hash.md5(args[1])+"."+ResourceSync.imageExtension);
		} catch (FileNotFoundException e) {
			owner.reportPictureFailure(statusCode);
			e.printStackTrace();
		} catch (IOException e) {
			owner.reportPictureFailure(statusCode);
			e.printStackTrace();
		}
	}

	/**
	 * The check compares canonical paths. The trailing separator keeps a sibling such as "/man2"
	 * from passing for base "/man". An IOException while resolving either path counts as outside.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
