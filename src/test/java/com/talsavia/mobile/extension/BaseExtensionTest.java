/*
 * Checks BaseExtension's static event registry. dispatchEvent forwards the name and arguments to
 * each object registered for that name, removeDispatcher drops one object and releaseAll drops
 * every registration. Every HaxeObject reports into Host.calls, so the test counts entries instead
 * of telling objects apart.
 */
package com.talsavia.mobile.extension;

import static org.junit.Assert.assertEquals;

import com.talsavia.mobilehd.Host;

import org.haxe.nme.HaxeObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseExtensionTest {

	@Test
	public void dispatchReachesEachObjectRegisteredForTheEvent() {
		HaxeObject first = Host.haxe();
		HaxeObject second = Host.haxe();
		Host.calls.clear();
		BaseExtension.addDispatcher("InstallError", first);
		BaseExtension.addDispatcher("InstallError", second);
		BaseExtension.addDispatcher("InstallError", second);
		BaseExtension.addDispatcher("SetPath", first);
		new BaseExtension().dispatchEvent("InstallError", new String[] { "7", "13" });
		// Three InstallError registrations give two calls, so registering the same object again
		// adds no delivery, and the SetPath object is not reached.
		assertEquals("[InstallError:7,13, InstallError:7,13]", Host.calls.toString());

		BaseExtension.removeDispatcher("InstallError", first);
		new BaseExtension().dispatchEvent("InstallError", new Object[] { "y" });
		// Only second remains, so one more call is added: 2 + 1 = 3.
		assertEquals(3, Host.calls.size());

		BaseExtension.releaseAll();
		new BaseExtension().dispatchEvent("SetPath", new Object[] { "x" });
		// After releaseAll even the SetPath registration is gone, and the count stays at 3.
		assertEquals(3, Host.calls.size());
	}
}
