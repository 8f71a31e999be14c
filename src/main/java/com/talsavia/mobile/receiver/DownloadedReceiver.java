/*
 * Passes the file path and flag straight to AppInstaller. A missing support extra defaults to 0,
 * and a missing path arrives as null.
 */
package com.talsavia.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.download.AppInstaller;

/**
 * Receives the broadcast DownloadAppMemoryManager sends when a download is complete ("path" of the
 * file, "support" its supportChooseDir) and hands the file to the installer.
 */
public class DownloadedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppInstaller.install(intent.getStringExtra("path"), intent.getIntExtra("support", 0));
	}
}
