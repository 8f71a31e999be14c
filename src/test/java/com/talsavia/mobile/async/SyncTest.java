/*
 * Runs the full Sync flow against Host.server(): the catalogue sync with its upgrade dialog, a
 * repeat sync that receives not-modified answers, and a refused token. The static helpers here are
 * shared with SyncCallsTest. startSyncExtension prepares the extension as the host would, await
 * polls Host.calls while running the main looper, and deleteAll empties MAN before each test.
 * Progress arrives as onStateChanged calls, and every sync is awaited through the call ending in
 * ,1000.
 */
package com.talsavia.mobile.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.talsavia.mobile.extension.Sync;
import com.talsavia.mobile.model.ApiUrls;
import com.talsavia.mobilehd.Host;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.haxe.extension.Extension;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * The app's private folder for synced files; tests read and delete it by this absolute path.
	 */
	static final String MAN = "/data/data/com.talsavia.mobilehd/man/";

	@Before
	public void setUp() throws Exception {
		deleteAll(new File(MAN));
		ApiUrls.apiHost = ApiUrls.legacyHost = Host.server();   // in case ApiUrls was loaded before the server ran
		startSyncExtension();
		Host.calls.clear();
	}

	/** What the NME host does for the Sync extension: set its statics and create it. */
	static void startSyncExtension() {
		// The service is bound before the extension is created. The final idle runs whatever
		// onCreate posted to the main looper before any test calls Sync.
		Host.bind(ImageService.class);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Extension.mainActivity = activity;
		Extension.mainContext = activity;
		new Sync().onCreate(null);
		idle();
	}

	@After
	public void tearDown() {
		// The refused-token test points the hosts at a refused/ path, and resetting them here
		// keeps later tests on the normal routes.
		ApiUrls.apiHost = ApiUrls.legacyHost = Host.server();
	}

	@Test
	public void syncFetchesTheCatalogueOffersTheUpdateAndEndsAt1000() throws Exception {
		assertFalse(Sync.fileExists());
		Sync.sync(Host.haxe());
		Dialog dialog = null;
		// The dialog appears only once the catalogue has been fetched, so the loop idles for up to
		// 20 s until one is shown.
		for (long end = System.currentTimeMillis() + 20000; dialog == null && System.currentTimeMillis() < end; idle()) {
			dialog = ShadowDialog.getLatestDialog();
		}
		Button button = dialog.findViewById(dialog.getContext().getResources().getIdentifier("custom_progress_confirm", "id", "com.talsavia.mobilehd"));
		assertEquals("更新", button.getText().toString());
		// shown as it is when a download fails; the md5 check sets its own text
		assertEquals("下载失败", ((TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("custom_progress_error_txt", "id", "com.talsavia.mobilehd"))).getText().toString());
		// A touch down starts the download. The loop then waits up to 20 s for the button text to
		// change to the label asserted below.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (long end = System.currentTimeMillis() + 20000; !"安装".equals(button.getText().toString()) && System.currentTimeMillis() < end; idle()) {
		}
		assertEquals("安装", button.getText().toString());   // downloaded, md5 matches the sign
		// upgrade.j.new records where the package was saved, and that file must exist.
		JSONObject upgrade = new JSONObject(read(MAN + "upgrade.j.new"));
		assertTrue(new File(upgrade.getString("file")).isFile());
		// Back closes the dialog, after which the sync runs on to its final state.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("onStateChanged:1,1000", await(",1000"));

		assertTrue(Sync.fileExists());
		JSONArray games = new JSONArray(read(MAN + "mapping.j"));
		assertEquals(3, games.length());
		JSONObject game = games.getJSONObject(0);
		assertTrue(game.getString("title").length() > 0);
		assertTrue(new File(game.getString("thumb")).isFile());
		assertEquals(Sync.getToken(), read(MAN + "token"));
		for (String dir : new String[]{"icon", "cover", "poster", "thumbs"}) {
			// The image folders fill in the background, so each one is polled for up to 20 s until
			// it holds three files.
			for (long end = System.currentTimeMillis() + 20000; new File(MAN + dir).list().length < 3 && System.currentTimeMillis() < end; idle()) {
			}
			assertEquals(dir, 3, new File(MAN + dir).list().length);
		}
	}

	@Test
	public void secondSyncGetsNotModifiedForIndexAndMapping() throws Exception {
		// the update was offered today already
		RuntimeEnvironment.getApplication().getSharedPreferences("store_update_pre", 0).edit()
				.putString("last_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
		// With last_time set to today in yyyy-MM-dd form, no update dialog stops the first sync,
		// so await can run straight through.
		Sync.sync(Host.haxe());
		await(",1000");
		String mapping = read(MAN + "mapping.j");
		Host.calls.clear();
		Sync.sync(Host.haxe());
		assertEquals("onStateChanged:1,1000", await(",1000"));
		assertTrue(Host.calls.contains("onStateChanged:1,400"));    // index not modified
		assertFalse(Host.calls.contains("onStateChanged:1,500"));   // mapping not modified
		// The byte-for-byte comparison shows that the second run left mapping.j untouched.
		assertEquals(mapping, read(MAN + "mapping.j"));
	}

	@Test
	public void refusedTokenEndsTheSyncWithItsFailure() throws Exception {
		ApiUrls.apiHost = ApiUrls.legacyHost = Host.server() + "refused/";
		Sync.sync(Host.haxe());
		assertEquals("onStateChanged:20,1000", await(",1000"));   // 20: the token step failed
	}

	static void idle() {
		// Runs every due main-looper task, then sleeps 10 ms of wall time so background threads
		// can post more.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until a Haxe call ending with suffix arrives. */
	static String await(String suffix) {
		// Calls collected before the wait also match, which is why tests clear Host.calls before
		// syncing again.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; idle()) {
			synchronized (Host.calls) {
				for (String call : Host.calls) {
					if (call.endsWith(suffix)) {
						return call;
					}
				}
			}
		}
		// fail throws, so the return below is never reached; Java still requires it.
		fail("no call ending with " + suffix + ": " + Host.calls);
		return null;
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	static void deleteAll(File f) {
		// listFiles gives null for a plain or missing file, which ends the recursion there. delete
		// on a missing file just returns false, so a missing MAN causes no error.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}
}
