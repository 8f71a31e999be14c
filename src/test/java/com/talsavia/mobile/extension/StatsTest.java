/*
 * Runs Common's create and start as the game activity would, lets the PtAutoService it starts come
 * up, and sends two reports before stopping. It then looks for each report among the statistics
 * requests that reached ApiServer.
 */
package com.talsavia.mobile.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talsavia.mobile.service.PtAutoService;
import com.talsavia.mobilehd.Host;

import java.net.URLDecoder;

import org.haxe.extension.Extension;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Statistics: the app's reports reach the statistics stand-in as Countly events. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	@Test
	public void reportsReachTheStatisticsServer() throws Exception {
		Host.server();
		// what GameActivity does for Common around the activity's start and stop
		Extension.mainActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Extension.mainContext = Extension.mainActivity;
		Common common = new Common();
		common.onCreate(null);
		common.onStart();
		Intent started;
		// Skips other started-service intents until PtAutoService's. Robolectric only records the
		// start, so that intent is then used to create the service by hand.
		while (!PtAutoService.class.getName().equals((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName())) {
		}
		Robolectric.buildService(PtAutoService.class, started).create();
		Common.reportData("level", "3");
		Common.reportAdvertisement("click", "banner", "7");
		common.onStop();

		assertEquals("3", event("level").getJSONObject("segmentation").getString("value"));
		assertEquals("7", event("click").getJSONObject("segmentation").getString("param"));
		// Besides the two reports, a boot event with versionCode 1 and a begin_session request
		// must have been sent.
		assertEquals("1", event("boot").getJSONObject("segmentation").getString("versionCode"));
		assertTrue(ApiServer.received.toString().contains("begin_session=1"));
	}

	/** The event sent to the statistics endpoint under key (waits up to 20 s). */
	static JSONObject event(String key) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		do {
			// Copied to an array on each pass, so requests that arrive meanwhile do not disturb
			// the loop.
			for (String line : ApiServer.received.toArray(new String[0])) {
				if (line.startsWith("GET /i?") && line.contains("events=")) {
					// The regex keeps only the events parameter: "GET /i?a=1&events=%5B...%5D&b=2"
					// gives "%5B...%5D". That decodes to a JSON array whose entries are matched by
					// key, and the loop sleeps 50 ms between passes.
					JSONArray events = new JSONArray(URLDecoder.decode(line.replaceAll(".*events=([^&]*).*", "$1"), "UTF-8"));
					for (int i = 0; i < events.length(); i++) {
						if (key.equals(events.getJSONObject(i).getString("key"))) {
							return events.getJSONObject(i);
						}
					}
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("no event " + key + " in " + ApiServer.received);
	}
}
