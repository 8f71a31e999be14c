/*
 * Provides shared scaffolding for these tests. Every HaxeObject records its calls into the static
 * calls list, await polls that list while running the main looper, and startMain binds the app's
 * services before launching the manifest's launcher activity and the activity it starts. calls and
 * the HaxeObject listener are static, so they carry over between tests unless a test clears calls.
 */
package com.talsavia.mobilehd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.talsavia.mobile.async.ImageService;
import com.talsavia.mobile.service.AppService;
import com.talsavia.mobile.service.DownloadService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.haxe.nme.HaxeObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

/**
 * The host's part under Robolectric: the API server stand-in, the launcher start, service binding,
 * and a Haxe side that records what Java sends it.
 */
public class Host {
	/** Each call a HaxeObject received, as "fn:arg1,arg2,...". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static HaxeObject haxe() {
		// HaxeObject.listener is static, so every HaxeObject, earlier ones included, reports
		// through it and entries do not say which object was called. Returning null gives the Java
		// caller a null result.
		HaxeObject.listener = (target, fn, args) -> {
			calls.add(fn + ":" + join(args));
			return null;
		};
		return new HaxeObject();
	}

	/**
	 * Flattens nested arrays and turns null args into an empty string; {"a", {"b", "c"}, null}
	 * becomes "a,b,c,null".
	 */
	static String join(Object[] args) {
		StringBuilder s = new StringBuilder();
		for (Object arg : args == null ? new Object[0] : args) {
			if (s.length() > 0) {
				s.append(',');
			}
			s.append(arg instanceof Object[] ? join((Object[]) arg) : String.valueOf(arg));
		}
		return s.toString();
	}

	/** Waits, running the main looper, until a call starting with prefix has arrived. */
	public static String await(String prefix, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Runs callbacks posted to the main thread before each check.
			shadowOf(Looper.getMainLooper()).idle();
			// A synchronized list must be locked by hand while iterating it.
			synchronized (calls) {
				for (String call : calls) {
					if (call.startsWith(prefix)) {
						return call;
					}
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws, so the return below is never reached.
		fail("no call " + prefix + " in " + calls);
		return null;
	}

	public static String server() {
		return ApiServer.start();
	}

	/**
	 * Launches the manifest's launcher activity as Android does, and brings it to the resumed state;
	 * the server stand-in and the services that the extensions bind are reachable first. The launcher
	 * (the splash) goes on to MainActivity; that one is then started the same way and returned.
	 */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> startMain() {
		Application app = RuntimeEnvironment.getApplication();
		// Services are bound before the activity is built, so bindService calls made while it is
		// created reach them.
		server();
		bind(AppService.class);
		bind(ImageService.class);
		bind(DownloadService.class);
		bindFileDownloader();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first manifest activity that answers MAIN with LAUNCHER.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(app, info.activityInfo.name);
		try {
			ActivityController<? extends Activity> launcher = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.activityInfo.name), launch).setup();
			// Idling runs the launcher's posted work, such as starting the next activity.
			// getNextStartedActivity then takes that intent, or null when none was started.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				return launcher;
			}
			return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets bindService reach the binder that the real service's onBind returns. */
	public static <T extends Service> T bind(Class<T> cls) {
		T service = Robolectric.setupService(cls);
		Application app = RuntimeEnvironment.getApplication();
		// per intent, so that several services can be bound side by side
		Intent intent = new Intent(app, cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
		return service;
	}

	/**
	 * Binds FileDownloader's service as bindService would reach it on a device. The service's handler
	 * and the app side share one message flow here, in one process: the service takes it over when
	 * it is created, so the app side's receiver, which FileDownloader installs once, is put back.
	 */
	public static void bindFileDownloader() {
		bind(FileDownloadService.SeparateProcessService.class);
		// Must follow the bind, because creating the service takes over the message flow.
		MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
	}
}
