package com.talsavia.mobile.async;

import android.util.Log;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

/**
 * Saves a thumbnail named args[0] and reports "name||path||args[2]", with "||args[3]" appended
 * when present.
 */
class ThumbnailResponseHandler extends BinaryHttpResponseHandler {

	final ResourceSync owner;
	final String[] args;

	ThumbnailResponseHandler(ResourceSync owner, String[] args) {
		super();
		this.owner = owner;
		this.args = args;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		owner.reportFailure(statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		File baseDir = new File(ResourceSync.cacheDir + ResourceSync.thumbsDir);
		File file = new File(baseDir,
				args[0] + "." + ResourceSync.imageExtension);
		try {
			// args[0] comes from the caller. A name that resolves outside thumbs (for example
			// through "..") is reported as a failure and nothing is written.
			if (!isWithin(baseDir, file)) {
				owner.reportFailure(statusCode);
				return;
			}
			String contentLength = null;
			// Header names match in any case, as HTTP has them; if the header repeats, the last
			// match wins.
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Content-Length")) {
					contentLength = headers[i].getValue();
				}
			}
			Log.i("PTL", "value "+contentLength);
			Log.i("PTL", "responseBody.length "+responseBody.length);
			// The body is written when Content-Length is absent or equals its byte count; a body
			// that differs from it is not written and reports a failure. A non-numeric header
			// throws NumberFormatException, which is not caught here.
			if (contentLength != null) {
				if (Integer.valueOf(contentLength).intValue() == responseBody.length) {
					owner.saveFile(file, responseBody);
				} else {
					owner.reportFailure(statusCode);
					return;
				}
			} else {
				owner.saveFile(file, responseBody);
			}
			if (args.length > 3) {
				owner.reportSuccess(args[0] + "||" + ResourceSync.thumbsFullPath + args[0]
						+ "." + ResourceSync.imageExtension + "||" + args[2] + "||" + args[3]);
			}else{
				owner.reportSuccess(args[0] + "||" + ResourceSync.thumbsFullPath + args[0]
						+ "." + ResourceSync.imageExtension + "||" + args[2]);
			}
			
		} catch (FileNotFoundException e) {
			owner.reportFailure(statusCode);
			e.printStackTrace();
		} catch (IOException e) {
			owner.reportFailure(statusCode);
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The separator suffix keeps "/x/thumbs2" from
	 * counting as inside "/x/thumbs".
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath + File.separator);
	}
}
