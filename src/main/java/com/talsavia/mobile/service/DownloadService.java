/*
 * Registers itself with DownloadAppMemoryManager from onCreate to onDestroy and holds the
 * dispatcher through which download events go to Haxe. The dispatcher is static, so it outlives
 * any one service instance until it is replaced.
 */
package com.talsavia.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.download.DownloadAppMemoryManager;

import com.talsavia.mobile.extension.IEventDispatcher;

/**
 * Hosts the download events: while it exists, DownloadAppMemoryManager dispatches each item
 * change as a Downloading event through the dispatcher that the Download extension set.
 */
public class DownloadService extends Service {
	private static IEventDispatcher eventDispatcher = null;
	private final IBinder binder = new DownloadBinder();

	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	public static IEventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public static void setEventDispatcher(IEventDispatcher dispatcher) {
		eventDispatcher = dispatcher;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DownloadAppMemoryManager.setDownloadService(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Cleared before super.onDestroy so the manager stops using a service that is going away.
		DownloadAppMemoryManager.setDownloadService(null);
		super.onDestroy();
	}
}
