/*
 * Exposes the download engine to Haxe as static calls that pass straight through to
 * DownloadFacade, with the storage calls using the extension's mainContext. On create the
 * extension starts and binds DownloadService. Once connected, it registers itself as the service's
 * event dispatcher, so the service's events reach the HaxeObjects added through
 * addEventDispatcher. onStop unbinds, but the started service keeps running. The static service
 * field is shared by every instance and holds the service from the most recent connection.
 */
package com.talsavia.mobile.extension;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import app.download.HallDebugLog;
import app.download.DownloadFacade;

import com.google.gson.Gson;
import com.talsavia.mobile.service.DownloadService;

import org.haxe.nme.HaxeObject;

/**
 * Haxe-facing extension over DownloadFacade. The registered HaxeObjects receive the Downloading
 * event, whose data is DownloadItem.toHaxeMessage(); DownloadService dispatches it through this
 * extension once bound.
 */
public class Download extends BaseExtension {
	/**
	 * Written on each connection. onServiceDisconnected leaves it as it was and clears only
	 * serviceBound.
	 */
	static DownloadService service = null;

	public static void addEventDispatcher(HaxeObject object) {
		// Keyed by the Downloading event name, and removeEventDispatcher must use the same key to
		// undo it.
		addDispatcher(EventType.Downloading.getName(), object);
	}

	public static void removeEventDispatcher(HaxeObject object) {
		removeDispatcher(EventType.Downloading.getName(), object);
	}

	/**
	 * 1 when queued, 0 when this code and version are already queued.
	 */
	public static int download(String url, String code, int version, long size, String sign, String title, long rawFileSize, int supportChooseDir) {
		return DownloadFacade.download(url, code, version, size, sign, title, rawFileSize, supportChooseDir);
	}

	public static int continueDownload(String code, int version) {
		return DownloadFacade.continueDownload(code, version);
	}

	public static int pauseDownload(String code, int version) {
		return DownloadFacade.pauseDownload(code, version);
	}

	public static int stopDownload(String code, int version) {
		return DownloadFacade.stopDownload(code, version);
	}

	public static int retryDownload(String code, int version) {
		return DownloadFacade.retryDownload(code, version);
	}

	public static int removeDownload(String code, int version, boolean reportStat) {
		try {
			// Any exception from the facade is printed and reported as 0, the same value as a
			// refused removal, so the Haxe caller never receives the exception itself.
			return DownloadFacade.removeDownload(code, version, reportStat);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static void stopAllDownloads() {
		DownloadFacade.stopAllDownloads();
	}

	public static String getDownloadFilePath(String code, int version) {
		return DownloadFacade.getDownloadFilePath(code, version);
	}

	/**
	 * Every download record as a JSON array of toHaxeMessage arrays.
	 */
	public static String getApps() {
		return DownloadFacade.getAppsJson();
	}

	/**
	 * The storages as a JSON array of [path, free bytes or "-1", "1" current / "2" chosen / "0"].
	 */
	public static String getStorages() {
		// A fresh Gson serialises whatever getStorages returns, so the JSON element shape follows
		// that return type.
		return new Gson().toJson(DownloadFacade.getStorages(mainContext));
	}

	public static int setStoragePath(String path) {
		return DownloadFacade.setStoragePath(path, mainContext);
	}

	public static String getStoragePath() {
		return DownloadFacade.getStoragePath();
	}

	public static long getDeviceAvailable() {
		return DownloadFacade.getDeviceAvailable();
	}

	public static long getDeviceTotal() {
		return DownloadFacade.getDeviceTotal();
	}

	public static long getStorageAvailable() {
		return DownloadFacade.getStorageAvailable();
	}

	public static long getStorageTotal() {
		return DownloadFacade.getStorageTotal();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started before it is bound, so it keeps running after onStop unbinds.
		startService(DownloadService.class);
		// Binding delivers the binder to serviceConnection asynchronously, so until
		// onServiceConnected runs the service has no dispatcher from this instance.
		bindService(DownloadService.class, this.serviceConnection);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the bind in onCreate. serviceBound is not reset here, only in
		// onServiceDisconnected.
		unbindService(this.serviceConnection);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentname, IBinder binder) {
			// The cast holds because DownloadService.onBind returns its DownloadBinder.
			service = ((DownloadService.DownloadBinder) binder).getService();
			// The service's Downloading events are dispatched through this extension instance.
			DownloadService.setEventDispatcher(Download.this);
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentname) {
			serviceBound = false;
			// Only logged: the dispatcher set on the service and the static service field stay as
			// they were.
			HallDebugLog.error("Download service disconnected");
		}
	};
}
