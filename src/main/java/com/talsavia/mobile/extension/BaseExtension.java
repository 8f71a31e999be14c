/*
 * Keeps two static registries shared by all extensions: event name to the HaxeObjects listening
 * for it, and every BaseExtension constructed. dispatchEvent copies the listener list under the
 * lock and calls each object outside it, so a callback may add or remove listeners without a
 * ConcurrentModificationException. Each instance also tracks the ServiceConnections it bound
 * successfully, so unbindService and releaseAll unbind only what was really bound.
 */
package com.talsavia.mobile.extension;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.haxe.extension.Extension;
import org.haxe.nme.HaxeObject;

/**
 * Base of the Haxe extensions: a registry of event name to the HaxeObjects that listen to it, and
 * the service helpers the extensions start and bind their services with.
 */
public class BaseExtension extends Extension implements IEventDispatcher {

	/**
	 * The events sent to Haxe. The Haxe side listens under the constant's name.
	 */
	public enum EventType {
		UpdataGamePad, GiftServerList, GiftUserList, ExchangeGift, DeleteGift, PickUpGift, RequestGiftContent,
		GiftAppInstalled, HttpGet, RemovingPtk, UnzipingPtk, SetPath, SyncApps, InstallPTK, UninstallPTK,
		InstallError, Downloading;

		public String getName() {
			return name();
		}
	}

	/**
	 * The Haxe callback methods of a HaxeObject handed to Sync.
	 */
	public enum HaxeCallBackEnum {
		onSuccess, onFailure, onStateChanged;

		public String getName() {
			return name();
		}
	}

	private static final Map<String, List<HaxeObject>> dispatchers = new HashMap<String, List<HaxeObject>>();
	/**
	 * Added to on construction and never removed, so releaseAll reaches every extension made.
	 */
	private static final List<BaseExtension> extensions = new ArrayList<BaseExtension>();

	private final Set<ServiceConnection> boundConnections = new HashSet<ServiceConnection>();
	protected boolean serviceBound = false;

	public BaseExtension() {
		synchronized (extensions) {
			extensions.add(this);
		}
	}

	public static void addDispatcher(String event, HaxeObject object) {
		synchronized (dispatchers) {
			List<HaxeObject> objects = dispatchers.get(event);
			if (objects == null) {
				objects = new ArrayList<HaxeObject>();
				dispatchers.put(event, objects);
			}
			// Registering one object twice for an event keeps one entry, so it is called once.
			if (!objects.contains(object)) {
				objects.add(object);
			}
		}
	}

	public static void removeDispatcher(String event, HaxeObject object) {
		synchronized (dispatchers) {
			List<HaxeObject> objects = dispatchers.get(event);
			if (objects != null) {
				// Unknown events or objects are ignored; an emptied list stays in the map.
				objects.remove(object);
			}
		}
	}

	public static void haxeCallback(HaxeObject object, String fn, Object[] args) {
		// A null object is skipped.
		if (object != null) {
			object.call(fn, args);
		}
	}

	/**
	 * Forgets every registered HaxeObject and unbinds what the extensions hold.
	 */
	public static void releaseAll() {
		synchronized (dispatchers) {
			dispatchers.clear();
		}
		synchronized (extensions) {
			for (BaseExtension extension : extensions) {
				// A copy is iterated because unbindService removes from boundConnections.
				for (ServiceConnection connection : new ArrayList<ServiceConnection>(extension.boundConnections)) {
					extension.unbindService(connection);
				}
			}
		}
	}

	@Override
	public void dispatchEvent(String eventName, Object[] args) {
		List<HaxeObject> objects;
		synchronized (dispatchers) {
			List<HaxeObject> registered = dispatchers.get(eventName);
			if (registered == null) {
				return;
			}
			// Copied under the lock so that the calls run without holding it.
			objects = new ArrayList<HaxeObject>(registered);
		}
		for (HaxeObject object : objects) {
			// The event name is also the method called on each listener.
			object.call(eventName, args);
		}
	}

	protected void startService(Class<?> cls) {
		mainContext.startService(new Intent(mainContext, cls));
	}

	protected void startBackgroundService(Class<?> cls) {
		startService(cls);
	}

	protected void bindService(Class<?> cls, ServiceConnection connection) {
		// Only a bind that the system accepted is recorded, so a failed bind is never unbound
		// later.
		if (mainContext.bindService(new Intent(mainContext, cls), connection, Context.BIND_AUTO_CREATE)) {
			boundConnections.add(connection);
		}
	}

	protected void bindToService(Class<?> cls, ServiceConnection connection) {
		bindService(cls, connection);
	}

	/**
	 * Unbinds a connection that this extension bound; a connection that is not bound is left alone.
	 */
	protected void unbindService(ServiceConnection connection) {
		// remove returns false for a connection not held, so Android's IllegalArgumentException
		// for unbinding an unregistered connection is never reached from here.
		if (boundConnections.remove(connection)) {
			mainContext.unbindService(connection);
		}
	}

	protected void unbindImageService(ServiceConnection connection) {
		unbindService(connection);
	}

	@SuppressWarnings("deprecation")
	protected boolean isServiceRunning(Class<?> cls) {
		ActivityManager manager = (ActivityManager) mainContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares fully qualified class names against every running service the system reports.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (cls.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
