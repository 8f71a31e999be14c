/*
 * Exercises the User and Common account statics against ApiServer: registration that logs in, a
 * failed login, a taken name, logout, and setPre with and without a listener. It also covers
 * Common's barrage, first-start and launch-extras values. Callbacks arrive in Host.calls as
 * "onSuccess:..." or "onFailure:..." entries, which the tests await by prefix.
 */
package com.talsavia.mobilehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.download.HallDebugLog;

import com.talsavia.mobile.extension.Common;
import com.talsavia.mobile.extension.User;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.haxe.nme.HaxeObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Before
	public void server() {
		Host.server();
	}

	/** Register, then the login it runs reaches the HaxeObject; name and token read back. */
	@Test
	public void registerLogsInThroughUser() {
		HaxeObject cb = Host.haxe();
		User.register("ann", "secret", cb);
		// Registration runs a login whose success reaches cb with the name and 0.
		Host.await("onSuccess:login:success,ann,0", 5000);
		// With a null argument isLogin still returns the logged-in name, and Common reads the same
		// token.
		assertEquals("ann", User.isLogin(null));
		assertNotNull(User.getUserToken());
		assertEquals(User.getUserToken(), Common.getUserToken());
	}

	@Test
	public void wrongPasswordFails() {
		User.register("bob", "right", Host.haxe());
		Host.await("onSuccess:login:success,bob,0", 5000);
		User.login("bob", "wrong", Host.haxe());
		// The failed login reports the reason, the name and 1.
		Host.await("onFailure:login:fail wrong password,bob,1", 5000);
	}

	/** A taken name fails and logs nobody in; log out clears the user. */
	@Test
	public void takenNameAndLogout() {
		User.register("cy", "one", Host.haxe());
		Host.await("onSuccess:login:success,cy,0", 5000);
		User.logOut(null);
		// Idling runs the logout work posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(User.isLoginNoArgs());
		assertNull(Common.getUserToken());
		Host.calls.clear();
		User.register("cy", "two", Host.haxe());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(User.isLoginNoArgs());
		// Registering a taken name sends no callback at all and logs nobody in.
		assertTrue(Host.calls.toString(), Host.calls.isEmpty());
	}

	/**
	 * setPre logs the name, not the token. Before any listener is set, a failed setPre and a thumb
	 * failure are dropped instead of crashing; once isLogin sets one, setPre's failure reaches it.
	 */
	@Test
	public void setPreAndThumbFailureBeforeAnyListener() throws Exception {
		set(User.class, "userListener", null);
		set(User.class, "thumbListener", null);
		set(HallDebugLog.class, "debugEnabled", true);   // as with the debug folder on the device
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions from any thread, including setPre's background threads, in place of
		// the default handler that finally restores.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// The threads alive before setPre, so only the ones started afterwards are joined.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			User.setPre("eve", "s3cr3t-token");
			User.setPre("dee", "");   // an empty token: registration fails
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// New default-named threads are joined for up to 5 s each, so their failures
				// happen before the checks.
				if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
					thread.join(5000);
				}
			}
			User.thumbFailure(2);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
			set(HallDebugLog.class, "debugEnabled", false);
		}
		assertTrue(crashes.toString(), crashes.isEmpty());
		// The debug log holds the name given to setPre but never its token.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("setPre key:eve")));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("s3cr3t-token")));
		// isLogin with an object sets the listener, so the repeated failing setPre now reports
		// onFailure with the name and 1.
		User.isLogin(Host.haxe());
		User.setPre("dee", "");
		Host.await("onFailure:dee,1", 5000);
	}

	/**
	 * Writes a static field by reflection, private ones included; the target is null because the
	 * field is static.
	 */
	static void set(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Test
	public void barrageSwitch() {
		Host.startMain();
		// Setting 0 and then 1 checks that both values read back.
		Common.setBarrageStatus(0);
		assertEquals(0, Common.getBarrageStatus());
		Common.setBarrageStatus(1);
		assertEquals(1, Common.getBarrageStatus());
	}

	@Test
	public void isFirstOnlyOnFirstStart() {
		Host.startMain();
		assertEquals("true", Common.isFirst());
		// The second start in the same test reads the flag stored by the first.
		Host.startMain();
		assertEquals("false", Common.isFirst());
	}

	/** Launch extras read back; the mobile-network warning shows on resume. */
	@Test
	public void extrasOfTheLaunchIntent() {
		Host.startMain();
		// The plain launcher start carries no extra, so getExtra is null until MainActivity is
		// created with one.
		assertNull(Common.getExtra());
		Intent i = new Intent(Intent.ACTION_MAIN).putExtra("extra", "iid=7").putExtra("startSource", "push");
		Robolectric.buildActivity(MainActivity.class, i).setup();
		assertEquals("iid=7", Common.getExtra());
		assertEquals("push", Common.getStartSource());
		assertEquals("当前网络环境为移动网络，请谨慎下载", ShadowToast.getTextOfLatestToast());
	}
}
