package com.talsavia.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.Common;
import com.talsavia.mobile.extension.PlayVideo;
import com.talsavia.mobile.service.PtAutoService;
import com.talsavia.mobile.webview.view.PtWebView;
import com.talsavia.mobilehd.Host;
import com.talsavia.mobilehd.MainActivity;

import java.net.URLDecoder;
import java.time.Duration;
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

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			idle();
			Thread.sleep(10);
		}
	}

	/** Whether a statistics event holding all of what was recorded (still stored) or sent to the stand-in. */
	private boolean reported(String... what) throws Exception {
		String all = app.getSharedPreferences("COUNTLY_STORE", 0).getAll().toString();
		synchronized (ApiServer.received) {
			all += URLDecoder.decode(ApiServer.received.toString(), "UTF-8");
		}
		for (String w : what) {
			if (!all.contains(w)) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void launcherOpensMainOnceThoughTimerSkipAndAdAllFire() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashMainActivity.class.getName(), launch.getComponent().getClassName());
		launch.putExtra("startSource", "desk");
		SplashMainActivity splash = Robolectric.buildActivity(SplashMainActivity.class, launch).setup().get();
		idle(); // the ad stand-in reports its failure
		splash.findViewById(id("jumpSplash")).performClick();
		Thread timer = new Thread(new SplashTimerTask(splash));
		timer.start();
		timer.join();
		idle();

		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("desk", main.getStringExtra("startSource"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void playVideoOpensThePlayerThatPausesOnTouchAndReportsTheEnd() throws Exception {
		Host.server();
		Host.startMain();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		String url = "file:///sdcard/video/trailer.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 0));
		Common.playVideo(url, "Trailer");
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayVideo.class.getName(), intent.getComponent().getClassName());
		SurfacePlayer player = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) player.findViewById(id("surface_view"));
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder); // the system's part: the surface exists
		}
		waitFor(() -> player.mediaPlayer.isPlaying());
		assertEquals(View.GONE, player.loadingView.getVisibility());

		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, player.pauseView.getVisibility());
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(player.mediaPlayer.isPlaying());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(player.isFinishing());
		assertTrue(reported("video_finished", "title:Trailer"));
	}

	@Test
	public void startWebViewOpensThePageWithItsUrl() throws Exception {
		String base = Host.server();
		Host.startMain();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		ShadowChoreographer.setPaused(true); // frames follow the clock: the page's loading animation repeats forever
		Common.startWebView(base + "help", "help");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PtWebView.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("web_url");
		assertTrue(url, url.startsWith(base + "help?serial=") && url.contains("&channel=default&resolution="));

		PtWebView page = Robolectric.buildActivity(PtWebView.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(id("pt_web_view_id"));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals("javascript:pt_key_up(39)", shadowOf(web).getLastLoadedUrl());
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void exitReportsReleasesAndEndsTheAppASecondLater() throws Exception {
		Host.server();
		Host.startMain();
		Common.addEventDispatcher(Host.haxe());
		Host.calls.clear();
		while (shadowOf(app).getNextStoppedService() != null) {
		}

		Common.exit();
		assertTrue(reported("\"exit\""));
		Common.getCommonDispatcher().dispatchEvent(BaseExtension.EventType.GiftServerList.getName(), new Object[] {"[]"});
		assertTrue(Host.calls.toString(), Host.calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(app).getNextStoppedService());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		boolean autoServiceStopped = false;
		for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null;) {
			autoServiceStopped |= PtAutoService.class.getName().equals(stopped.getComponent().getClassName());
		}
		assertTrue(autoServiceStopped);
	}
}
