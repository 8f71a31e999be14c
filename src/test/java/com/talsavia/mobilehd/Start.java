/*
 * Drives the whole app as one scripted session under Robolectric. It launches the main activity
 * and the local ApiServer, and registers a single HaxeObject as event dispatcher for Common, App
 * and Download. It then registers a user, syncs, asks for the gift list and downloads an APK,
 * pausing after each step for its callback. The sync loop searches Host.calls, which only the
 * listener set first fills, so that listener must be in place before anything can call back.
 */
package com.talsavia.mobilehd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import app.download.DownloadPrefs;

import com.talsavia.mobile.extension.App;
import com.talsavia.mobile.extension.Common;
import com.talsavia.mobile.extension.Download;
import com.talsavia.mobile.extension.Sync;
import com.talsavia.mobile.extension.User;

import java.io.File;

import org.haxe.nme.HaxeObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import server.ApiServer;

/**
 * The start under Robolectric, the host (README: mvn -q test -Dtest=Start): launches the app as
 * Android does, with the API server stand-in, and plays the Haxe side. Every call that reaches a
 * HaxeObject is printed as "haxe <- ...", every static call with what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		// Records each call as "fn:args" in Host.calls and echoes it. It always returns null, so
		// every call that reaches the Haxe side gets null back.
		HaxeObject.listener = (target, fn, args) -> {
			String call = fn + ":" + Host.join(args);
			Host.calls.add(call);
			System.out.println("haxe <- " + call);
			return null;
		};
		System.out.println("launched " + Host.startMain().get().getClass().getName() + ", server " + ApiServer.start());
		HaxeObject haxe = new HaxeObject();
		Common.addEventDispatcher(haxe);
		App.addEventDispatcher(haxe);
		Download.addEventDispatcher(haxe);

		print("Common.getVersionName", Common.getVersionName());
		print("Common.getChannel", Common.getChannel());
		print("Common.isFirst", Common.isFirst());
		print("Common.getStartSource", Common.getStartSource());

		User.register("player", "secret", haxe);
		Host.await("onSuccess", 10000);
		print("User.isLoginNoArgs", User.isLoginNoArgs());
		Sync.sync(haxe);
		// Idles the main looper until some recorded call ends in ",1000", or until 30 s pass. Any
		// update dialog that sync raises meanwhile is dismissed with BACK so the flow does not
		// stall on it.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && Host.calls.stream().noneMatch(c -> c.endsWith(",1000")); idle()) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("update dialog shown; closed with BACK");
				dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		}
		print("Sync.fileExists", Sync.fileExists());
		Common.getServerGiftList(Sync.getToken());
		Host.await("GiftServerList", 10000);

		// Gives both the download folder and external storage a fixed size under Robolectric:
		// 100000 blocks in all, 50000 free and 50000 available.
		ShadowStatFs.registerStats(DownloadPrefs.getDownloadPath(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		String apk = ApiServer.start() + "files/org.sample.tetra.apk";
		// The signature passed to Download.download is the MD5 of the very file the server hands
		// out at that URL.
		String sign = ApiServer.md5(new File(ApiServer.DATA, "files/org.sample.tetra.apk"));
		print("Download.download", Download.download(apk, "org.sample.tetra", 3, 0, sign, "Tetra Blocks", 0, 0));
		Host.await("Downloading:org.sample.tetra,3,5", 30000);
		print("Download.getApps", Download.getApps());
		print("App.getApps", App.getApps());
		Common.report("open_page", "home");
		Common.exit();
		idle();
	}

	private static void print(String call, Object result) {
		System.out.println(call + " -> " + result);
	}

	/**
	 * Runs every task queued on the main looper, then sleeps 20 ms so background threads get time
	 * to post more. An interrupt is rethrown unchecked because run() declares no exceptions.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
