/*
 * A bound service whose static fields publish its context and the install event dispatcher to code
 * that holds no reference to the service. getContext returns null until onCreate has run, and
 * nothing here clears it afterwards. setEventDispatcher also hands the dispatcher to AppInstaller,
 * so both share one.
 */
package com.talsavia.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.download.AppInstaller;

import com.talsavia.mobile.extension.IEventDispatcher;

/**
 * Hosts the installs: App starts and binds it and hands it the extension that carries the install
 * events to Haxe. Its context serves the uninstall and package queries.
 */
public class AppService extends Service {
	private static Context context = null;
	private static IEventDispatcher eventDispatcher = null;
	/**
	 * One binder per service instance, and getService returns the instance that created it.
	 */
	private final IBinder binder = new AppBinder();

	public class AppBinder extends Binder {
		public AppService getService() {
			return AppService.this;
		}
	}

	public static Context getContext() {
		return context;
	}

	public static IEventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public static void setEventDispatcher(IEventDispatcher dispatcher) {
		eventDispatcher = dispatcher;
		// AppInstaller sends InstallError through its own dispatcher: the same one
		AppInstaller.setEventDispatcher(dispatcher);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
