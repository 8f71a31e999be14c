package com.talsavia.mobilehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talsavia.mobile.extension.Common;
import com.talsavia.mobile.extension.User;

import org.haxe.nme.HaxeObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		Host.await("onSuccess:login:success,ann,0", 5000);
		assertEquals("ann", User.isLogin(null));
		assertNotNull(User.getUserToken());
		assertEquals(User.getUserToken(), Common.getUserToken());
	}

	@Test
	public void wrongPasswordFails() {
		User.register("bob", "right", Host.haxe());
		Host.await("onSuccess:login:success,bob,0", 5000);
		User.login("bob", "wrong", Host.haxe());
		Host.await("onFailure:login:fail wrong password,bob,1", 5000);
	}

	/** A taken name fails and logs nobody in; log out clears the user. */
	@Test
	public void takenNameAndLogout() {
		User.register("cy", "one", Host.haxe());
		Host.await("onSuccess:login:success,cy,0", 5000);
		User.logOut(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(User.isLoginNoArgs());
		assertNull(Common.getUserToken());
		Host.calls.clear();
		User.register("cy", "two", Host.haxe());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(User.isLoginNoArgs());
		assertTrue(Host.calls.toString(), Host.calls.isEmpty());
	}

	@Test
	public void barrageSwitch() {
		Host.startMain();
		Common.setBarrageStatus(0);
		assertEquals(0, Common.getBarrageStatus());
		Common.setBarrageStatus(1);
		assertEquals(1, Common.getBarrageStatus());
	}

	@Test
	public void isFirstOnlyOnFirstStart() {
		Host.startMain();
		assertEquals("true", Common.isFirst());
		Host.startMain();
		assertEquals("false", Common.isFirst());
	}

	/** Launch extras read back; the mobile-network warning shows on resume. */
	@Test
	public void extrasOfTheLaunchIntent() {
		Host.startMain();
		assertNull(Common.getExtra());
		Intent i = new Intent(Intent.ACTION_MAIN).putExtra("extra", "iid=7").putExtra("startSource", "push");
		Robolectric.buildActivity(MainActivity.class, i).setup();
		assertEquals("iid=7", Common.getExtra());
		assertEquals("push", Common.getStartSource());
		assertEquals("当前网络环境为移动网络，请谨慎下载", ShadowToast.getTextOfLatestToast());
	}
}
