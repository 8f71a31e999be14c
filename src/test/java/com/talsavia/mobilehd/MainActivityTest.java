/*
 * Checks that starting the app through Host ends in a MainActivity, that this activity becomes
 * Extension.mainActivity, and that the launch leaves a common dispatcher set.
 */
package com.talsavia.mobilehd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.talsavia.mobile.extension.Common;
import com.talsavia.mobile.extension.IEventDispatcher;

import org.haxe.extension.Extension;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherLeadsToMainWhichCreatesTheExtensions() {
		// The dispatcher is read before the launch so the last assertion can prove the launch made
		// a new one instead of keeping an earlier one.
		IEventDispatcher before = Common.getCommonDispatcher();
		Activity main = Host.startMain().get();
		assertSame(MainActivity.class, main.getClass());
		assertSame(main, Extension.mainActivity);
		assertNotNull(Common.getCommonDispatcher());
		assertNotSame(before, Common.getCommonDispatcher());
	}
}
