/*
 * Saves a downloaded image body through AtomicFileWriter, naming the file by the MD5 text of the
 * key plus the service's image format inside the cover directory. Failed requests are ignored, and
 * when refreshOnFinish is set the request's end triggers loadImages(1, 20).
 */
package com.talsavia.mobile.async;

import app.download.AtomicFileWriter;
import app.download.Md5Hash;
import app.download.ResourcePaths;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

	class ImageSaveHandler extends BinaryHttpResponseHandler{

		final ImageService service;

		final String key;

		final boolean refreshOnFinish;

		ImageSaveHandler(ImageService service, String key, boolean refresh)
		{
			super();
			this.service = service;
			this.key = key;
			this.refreshOnFinish = refresh;
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		}

		@Override
		public void onFinish() {
			// onFinish follows both onSuccess and onFailure, so the refresh runs even when the
			// download failed.
			if (refreshOnFinish)
			{
				service.loadImages(1, 20);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				AtomicFileWriter.writeFileAtomically(ImageService.basePath 
						+ ResourcePaths.coverDir 
						+ Md5Hash.md5Text(key)+"." 
						+ ImageService.imageFormat, responseBody);

			} catch (FileNotFoundException e) {
				// A write error is only printed, so no failure reaches the service.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
