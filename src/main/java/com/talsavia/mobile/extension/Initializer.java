/*
 * Gives the URL helper its application context and loads the download preferences exactly once,
 * guarded by a synchronized flag.
 */
package com.talsavia.mobile.extension;

import android.content.Context;

import app.download.DownloadPrefs;

import com.talsavia.mobile.model.ApiUrls;

/**
 * One-time set-up of what nothing else prepares. MainActivity starts it on a worker thread and
 * Common.onCreate runs it again on the UI thread; only the first call does the work.
 */
public class Initializer {
	private static boolean initialized = false;

	public static synchronized void init(Context context) {
		if (initialized) {
			return;
		}
		// The flag is set before the work, so every later call returns at once, even if that work
		// threw.
		initialized = true;
		ApiUrls.setAppContext(context);
		DownloadPrefs.initPreferences(context);
	}

	public static void initAsynchronized(final Context context) {
		new Thread(new Runnable() {
			public void run() {
				// Both paths share the synchronized init, so a UI-thread call made while this
				// thread runs blocks until the work is done.
				init(context);
			}
		}).start();
	}
}
