/*
 * Robolectric tests drive the app's screens end to end: the splash launcher, the video player, the
 * web page and the exit path. Tests that open screens first call Host.server() and
 * Host.startMain(). They then empty the started-activity queue, so the next intent read is the one
 * under test. The helpers all work through the main looper: idle advances it by one frame's time,
 * waitFor polls a condition against a deadline, and awaitReport scans the statistics requests that
 * ApiServer has recorded.
 */
package com.talsavia.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.Common;
import com.talsavia.mobile.extension.PlayVideo;
import com.talsavia.mobile.service.PtAutoService;
import com.talsavia.mobile.webview.view.PtWebView;
import com.talsavia.mobilehd.Host;
import com.talsavia.mobilehd.MainActivity;

import java.io.File;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ly.count.android.api.Countly;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Resolves a view id from its resource name in the app's own package; getIdentifier returns 0
	 * when no such id exists.
	 */
	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/** Runs the main looper for a frame's time: while frames follow the clock, a frame's sync barrier holds later messages. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The loading animations repeat forever: frames must follow the clock, or idling the main looper never ends. */
	private static void framesFollowTheClock() {
		ShadowChoreographer.setPaused(true);
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// The deadline is 10 s of wall time. Each pass advances the looper by 20 ms and sleeps 10
		// ms so that other threads can run. The assert fails the test once the deadline passes
		// with the condition still false.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			idle();
			Thread.sleep(10);
		}
	}

	/** Sends the queued statistics, then waits until the stand-in has received a request holding all of what. */
	private static void awaitReport(String... what) throws Exception {
		Countly.sharedInstance().onStop();
		Countly.sharedInstance().onStart();
		// Polls for up to 20 s in 50 ms steps. The list is rescanned in full on every pass, so a
		// matching request sent before this call also counts.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			synchronized (ApiServer.received) {
				for (String line : ApiServer.received) {
					// Decoding matters: a query holding %22key%22%3A%22exit%22 contains
					// "key":"exit" only after URLDecoder turns it back. The GET /i? prefix is
					// still tested on the raw line.
					String text = URLDecoder.decode(line, "UTF-8");
					if (line.startsWith("GET /i?") && Arrays.stream(what).allMatch(text::contains)) {
						return;
					}
				}
			}
			assertTrue("no report " + Arrays.toString(what), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test
	public void launcherOpensMainOnceThoughTimerSkipAndAdAllFire() throws Exception {
		// The launcher entry must be the splash screen, not MainActivity, or the rest of the test
		// would follow the wrong path.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashMainActivity.class.getName(), launch.getComponent().getClassName());
		launch.putExtra("startSource", "desk");
		SplashMainActivity splash = Robolectric.buildActivity(SplashMainActivity.class, launch).setup().get();
		idle(); // the ad stand-in reports its failure
		splash.findViewById(id("jumpSplash")).performClick();
		// The timer task runs on its own thread and is joined, so it has fired before the looper
		// is idled. Together with the ad failure and the skip click, that makes three triggers for
		// the same move to main.
		Thread timer = new Thread(new SplashTimerTask(splash));
		timer.start();
		timer.join();
		idle();

		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("desk", main.getStringExtra("startSource"));
		// A second queued start would mean main opened twice; null shows the three triggers opened
		// it once.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void playVideoOpensThePlayerThatPausesOnTouchAndReportsTheEnd() throws Exception {
		Host.server();
		Host.startMain();
		// The empty loop pops every intent queued during startup, so the next read returns the
		// player's intent.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		framesFollowTheClock();
		String url = "file:///sdcard/video/trailer.mp4";
		// MediaInfo(2000, 0) gives the clip a duration of 2000 ms and no preparation delay. Its
		// end therefore falls 2 s of looper time after playback starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
		Common.playVideo(url, "Trailer");
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayVideo.class.getName(), intent.getComponent().getClassName());
		// The intent that Common.playVideo queued is replayed into a real activity, typed as
		// SurfacePlayer to reach its player and views.
		SurfacePlayer player = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) player.findViewById(id("surface_view"));
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder); // the system's part: the surface exists
		}
		waitFor(() -> player.mediaPlayer.isPlaying());
		idle();
		assertEquals(View.GONE, player.loadingView.getVisibility());
		// a GONE view is drawn while its animation runs: the loading image's must end
		Animation loading = player.loadingView.getAnimation();
		// The first call fixes the animation's start time at now, and the second asks for its
		// state 1000 ms later. hasEnded then shows the animation stopped once the view was hidden.
		loading.getTransformation(SystemClock.uptimeMillis(), new Transformation());
		loading.getTransformation(SystemClock.uptimeMillis() + 1000, new Transformation());
		assertTrue(loading.hasEnded());

		// Each ACTION_DOWN at (10, 10) toggles playback: the first pauses and shows pauseView, the
		// second resumes.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, player.pauseView.getVisibility());
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(player.mediaPlayer.isPlaying());

		// 2100 ms covers the 2000 ms clip with 100 ms to spare. The completion finishes the
		// activity and queues the video_finished event awaited next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(player.isFinishing());
		awaitReport("\"key\":\"video_finished\"", "iid:null||title:Trailer");
	}

	@Test
	public void startWebViewOpensThePageWithItsUrl() throws Exception {
		String base = Host.server();
		Host.startMain();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		framesFollowTheClock();
		// startWebView appends the query. Only its serial, channel and resolution keys are
		// checked, because their values depend on the device.
		Common.startWebView(base + "help", "help");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PtWebView.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("web_url");
		assertTrue(url, url.startsWith(base + "help?serial=") && url.contains("&channel=default&resolution="));

		PtWebView page = Robolectric.buildActivity(PtWebView.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(id("pt_web_view_id"));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the web engine hands each key to the view's OnKeyListener
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		// Down, then up: the last loaded URL being the pt_key_up call shows that the release is
		// what reaches the page.
		keys.onKey(web, KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		keys.onKey(web, KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals("javascript:pt_key_up(39)", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void exitReportsReleasesPausesDownloadsThenEndsTheAppASecondLater() throws Exception {
		String base = Host.server();
		CountDownLatch hold = new CountDownLatch(1);
		// The handler announces 1 << 16 = 65536 bytes, sends and flushes the first 1024, then
		// blocks on the latch for up to 10 s before sending the other 64512. This keeps the
		// download open mid-transfer while exit runs.
		ApiServer.route("/screens-slow/", exchange -> {
			exchange.sendResponseHeaders(200, 1 << 16);
			exchange.getResponseBody().write(new byte[1024]);
			exchange.getResponseBody().flush();
			try {
				hold.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.getResponseBody().write(new byte[(1 << 16) - 1024]);
			exchange.close();
		});
		Host.startMain();
		// The Haxe dispatcher is registered and its calls are cleared, so the emptiness check
		// later shows exit released it.
		Common.addEventDispatcher(Host.haxe());
		Host.calls.clear();
		// Drops service stops queued before the test, so only stops caused by exit are read below.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		BaseDownloadTask download = FileDownloader.getImpl().create(base + "screens-slow/movie")
				.setPath(new File(app.getCacheDir(), "movie").getPath()).setListener(new FileDownloadSampleListener());
		download.start();
		// exit has to meet a running transfer: connected or progress means the first bytes have
		// arrived and the rest is held back.
		waitFor(() -> download.getStatus() == FileDownloadStatus.connected || download.getStatus() == FileDownloadStatus.progress);

		Common.exit();
		// The latch opens only after exit, so the download cannot have finished before being
		// paused. Its status is read straight after.
		hold.countDown();
		assertEquals(FileDownloadStatus.paused, download.getStatus());
		// An event dispatched after exit must reach no Haxe listener.
		Common.getCommonDispatcher().dispatchEvent(BaseExtension.EventType.GiftServerList.getName(), new Object[] {"[]"});
		assertTrue(Host.calls.toString(), Host.calls.isEmpty());
		awaitReport("\"key\":\"exit\"");
		// At 990 ms the process is alive and no service has stopped. The further 10 ms makes 1000
		// ms, when both happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(app).getNextStoppedService());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		boolean autoServiceStopped = false;
		// Several services can stop, so the flag is ORed over the whole queue and PtAutoService
		// may sit anywhere in it.
		for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null;) {
			autoServiceStopped |= PtAutoService.class.getName().equals(stopped.getComponent().getClassName());
		}
		assertTrue(autoServiceStopped);
	}
}
