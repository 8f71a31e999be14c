/*
 * Handles a thumbnail download that ResourceSync.syncImage starts for a URL it has not cached. The
 * body is saved in the thumbs directory under the MD5 of the URL plus the image extension, the
 * same name syncImage checks first. A later call for that URL therefore reports the cached path
 * without a request. The owner gets the saved path on success or the status code on failure.
 */
package com.talsavia.mobile.async;

import app.download.Md5Hash;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

class ResourceFileHandler extends BinaryHttpResponseHandler {

	final ResourceSync owner;
	final String url;

	ResourceFileHandler(ResourceSync owner, String url) {
		super();
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		owner.reportFailure(statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		File file = new File(ResourceSync.cacheDir + ResourceSync.thumbsDir,
				Md5Hash.md5(url) + "." + ResourceSync.imageExtension);
		try {
			String contentLength = null;
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Content-Length")) {
					contentLength = headers[i].getValue();
				}
			}
			// A missing Content-Length still saves the body. A body that differs from it is not
			// written and reports a failure, so a reported path is a saved file.
			if (contentLength != null) {
				// A non-numeric header makes Integer.valueOf throw NumberFormatException, which is
				// not caught here.
				if (Integer.valueOf(contentLength).intValue() == responseBody.length) {
					owner.saveFile(file, responseBody);
				} else {
					owner.reportFailure(statusCode);
					return;
				}
			} else {
				owner.saveFile(file, responseBody);
			}
			owner.reportSuccess(file.getPath());
		} catch (FileNotFoundException e) {
			owner.reportFailure(statusCode);
			e.printStackTrace();
		} catch (IOException e) {
			owner.reportFailure(statusCode);
			e.printStackTrace();
		}
	}
}
