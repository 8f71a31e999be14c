package com.talsavia.mobile.async;

import android.os.Handler;
import android.os.Message;

import app.download.SyncLog;
import app.download.ResourcePaths;
import app.download.StatReporter;

import com.talsavia.mobile.extension.Sync;
import com.talsavia.mobile.model.ApiUrls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Dispatches sync steps by msg.what. 1 writes the mapping file, 30 resets and restarts, and 0
 * starts icons. 2 and 4 advance the icon and topic iterators, 100 reports stats and checks for
 * updates, and 15 and 7 report completion at 1000.
 */
class SyncMessageHandler extends Handler {

	final ImageService service;

	SyncMessageHandler(ImageService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		SyncLog.debug("SyncResource",
				"Receive message in sync handler:" + msg.what);
		super.handleMessage(msg);
		try {
			if (msg.what == 1) {
				// write the received byte data to the mapping file
				File file = new File(ImageService.basePath + ResourcePaths.mappingFile
						+ ImageService.fileSuffix);
				try {
					FileOutputStream fos = new FileOutputStream(file);
					// A missing "byteData" entry makes write throw NullPointerException. The outer
					// catch handles it and sends message 100.
					try {
						fos.write(msg.getData().getByteArray("byteData"));
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 30) {
				ApiUrls.serial = "0000000";
				service.resetSync();
				service.restartSync();
			} else if (msg.what == 0) {
				if (service.sectionIcons.size() > 0) {
					// Icons start only when the list is non-empty, but continueSync runs either
					// way.
					service.asyncIcons(service.sectionIcons);
				}
				service.continueSync();
			} else if (msg.what == 2) {
				if (service.iconIterator.hasNext())
					service.asyncIcons(service.iconIterator);

			} else if (msg.what == 4) {
				if (service.topicIterator.hasNext())
					service.asyncTopics(service.topicIterator);
			} else if (msg.what == 100) {
				// Elapsed time is sent in whole seconds: 12,345 ms gives "12".
				StatReporter.reportLoadedApi(service.getStatApi(), service.getStatResult(),
						String.valueOf((System.currentTimeMillis() - service.startTime)/1000),
						(Sync.isFirst) ? 1 : 0);
				service.asyncUpdate(false);
			} else if(msg.what==15) {
				service.notifyProgress(15, 1000);
				StatReporter.reportLoaded("15,1000",
						String.valueOf((System.currentTimeMillis() - service.startTime)/1000),
						(Sync.isFirst) ? 1 : 0);
			} else if(msg.what==7) {
				service.notifyProgress(11, 1000);
				StatReporter.reportLoaded("11,1000",
						String.valueOf((System.currentTimeMillis() - service.startTime)/1000),
						(Sync.isFirst) ? 1 : 0);
			}
		} catch (Exception e) {
			// Any exception falls back to message 100, so the sync still reaches the update check.
			service.handler.sendEmptyMessage(100);
			e.printStackTrace();
		}
	}
}
