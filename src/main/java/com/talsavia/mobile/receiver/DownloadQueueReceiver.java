/*
 * Dequeues by the intent's code and version. A missing version extra reads as 0 and a missing code
 * as null, and both are passed on unchanged.
 */
package com.talsavia.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.download.DownloadManager;

/**
 * Receives com.talsavia.mobile.remove.downloadqueue, which the download engine sends when an item
 * completes, fails or fails its md5 check, and takes the item off the queue so the next one
 * starts.
 */
public class DownloadQueueReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadManager.getInstance().dequeueDownload(intent.getStringExtra("code"), intent.getIntExtra("version", 0));
	}
}
