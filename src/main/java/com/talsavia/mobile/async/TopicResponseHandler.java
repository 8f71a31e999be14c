/*
 * Handles one topic poster download for ImageService, where the MD5 text of the key names the file
 * in the poster directory. On a 200 it raises topicProgress by 10 while that is below 300, reports
 * it, calls loadImages(1, 10) and then writes the body. A failure also calls loadImages(1, 10).
 * Every request ends by sending message 4 to the service handler, which calls asyncTopics again
 * while topicIterator has more.
 */
package com.talsavia.mobile.async;

import app.download.SyncLog;
import app.download.Md5Hash;
import app.download.ResourcePaths;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

	class TopicResponseHandler extends BinaryHttpResponseHandler{

		final ImageService service;

		final String key;
		
		TopicResponseHandler(ImageService service, String key)
		{
			super();
			this.service = service;
			this.key = key;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			service.loadImages(1, 10);
		}

		@Override
		public void onFinish(){
			service.handler.sendEmptyMessage(4);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				SyncLog.info("SyncResource","asyncTopic onSuccess");
				if (statusCode == 200) {
					File file = new File(ImageService.basePath + ResourcePaths.posterDir,
							Md5Hash.md5Text(key) +"."+ ImageService.imageFormat);
					// Progress caps at 300: from 290 it becomes 300, and at 300 it no longer
					// changes.
					if (service.topicProgress < 300) {
						service.topicProgress +=10;
						service.notifyProgress(1, service.topicProgress);
					}
					service.loadImages(1, 10);
					String contentLength = null;
					for (int i = 0; i < headers.length; i++) {
						if (headers[i].getName().equalsIgnoreCase("Content-Length")) {
							contentLength = headers[i].getValue();
						}
					}
					// Written when Content-Length is absent or equals the body's byte count.
					if (contentLength == null || Integer.valueOf(contentLength).intValue() == responseBody.length) {
						FileOutputStream fos = new FileOutputStream(file);
						try {
							fos.write(responseBody);
							fos.flush();
						} finally {
							fos.close();
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
