package com.talsavia.mobilehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talsavia.mobile.extension.User;

import org.haxe.nme.HaxeObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/** Register, then the login it runs reaches the HaxeObject; name and token read back. */
	@Test
	public void registerLogsInThroughUser() {
		HaxeObject cb = Host.haxe();
		User.register("ann", "secret", cb);
		Host.await("onSuccess:login:success,ann,0", 5000);
		assertEquals("ann", User.isLogin(null));
		assertNotNull(User.getUserToken());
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
		assertNull(User.getUserToken());
		Host.calls.clear();
		User.register("cy", "two", Host.haxe());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(User.isLoginNoArgs());
		assertTrue(Host.calls.toString(), Host.calls.isEmpty());
	}
}
