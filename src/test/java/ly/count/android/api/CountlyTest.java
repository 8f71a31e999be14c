/*
 * Tests the Countly event queue, the device-config file and timer-driven sending under Robolectric
 * against the local ApiServer. Requests reach the test only through ApiServer.received: count()
 * tallies lines by prefix, await() polls for a "GET /i?" line containing a word, and has() turns
 * await's failure into false. The device-id and offline tests share the config file at
 * DeviceConfigFile.getConfigPath() and the Countly singleton, so each first deletes or rewrites
 * that file.
 */
package ly.count.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CountlyTest {

	@Test
	public void eventsGoOutNewestFirstAndOnlyOnce() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		EventQueue queue = new EventQueue(new EventStore(ctx));
		// Two "a" events and one "b" event with segmentation, count 2 and sum 0.5 are queued.
		// getEncodedEvents yields a URL-encoded JSON array, which is decoded before checking.
		queue.recordEvent("a");
		queue.recordEvent("a");
		queue.recordEvent("b", Collections.singletonMap("k", "v"), 2, 0.5);

		JSONArray sent = new JSONArray(URLDecoder.decode(queue.getEncodedEvents(), "UTF-8"));
		assertEquals(3, sent.length());
		assertEquals("b", sent.getJSONObject(0).getString("key"));
		assertEquals("v", sent.getJSONObject(0).getJSONObject("segmentation").getString("k"));
		// With "b" at index 0, indexes 1 and 2 hold the two "a" events; the newer one must come
		// first.
		assertTrue(sent.getJSONObject(1).getInt("timestamp") > sent.getJSONObject(2).getInt("timestamp"));
		// sent events leave the persisted store; a later event goes out alone
		assertEquals(0, new EventQueue(new EventStore(ctx)).getEventCount());
		queue.recordEvent("c");
		sent = new JSONArray(URLDecoder.decode(queue.getEncodedEvents(), "UTF-8"));
		assertEquals(1, sent.length());
		assertEquals("c", sent.getJSONObject(0).getString("key"));
	}

	@Test
	public void deviceIdIsFetchedOnceThenReadBack() throws Exception {
		String base = ApiServer.start();
		Context ctx = RuntimeEnvironment.getApplication();
		File config = new File(DeviceConfigFile.getConfigPath());
		// Deleting the config forces init to ask the server for a device id. fetches holds how
		// many "POST /device/" requests earlier tests made, so only this test's own request is
		// counted.
		config.delete();
		int fetches = count("POST /device/");
		Countly countly = Countly.sharedInstance();
		countly.init(ctx, base, "testkey");
		long end = System.currentTimeMillis() + 20000;
		// The id reaches the file asynchronously, so the file is polled every 50 ms for up to 20
		// s.
		while (DeviceConfigFile.loadConfig(config.getPath()).getDeviceId() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		String id = DeviceConfigFile.loadConfig(config.getPath()).getDeviceId();
		assertEquals(fetches + 1, count("POST /device/"));

		// A second init with the id already on file must not fetch again. The event sent
		// afterwards must carry that id, and the count stays at fetches + 1.
		countly.init(ctx, base, "testkey");
		countly.recordEvent("readback", null, 1);
		// Drives the timer tick by hand instead of waiting for it to fire.
		countly.onTimer();
		String line = await("readback", 20000);
		assertTrue(line, line.contains("device_id=" + id));
		assertEquals(fetches + 1, count("POST /device/"));
	}

	@Test
	public void aConfigWithoutAChannelIsSavedAndReadBack() {
		DeviceConfig config = new DeviceConfig();
		config.setDeviceId("dev-nochannel");
		// A config saved with no channel must come back with a null channel, not some default
		// value.
		DeviceConfigFile.saveConfig(DeviceConfigFile.getConfigPath(), config, "test", false);
		DeviceConfig read = DeviceConfigFile.loadConfig(DeviceConfigFile.getConfigPath());
		assertEquals("dev-nochannel", read.getDeviceId());
		assertNull(read.getChannel());
	}

	@Test
	public void requestsStayQueuedWhileTheServerIsDownAndGoOutOnALaterTick() throws Exception {
		String base = ApiServer.start();
		Context ctx = RuntimeEnvironment.getApplication();
		DeviceConfig config = new DeviceConfig();
		config.setDeviceId("dev-offline");
		config.setChannel("default");
		DeviceConfigFile.saveConfig(DeviceConfigFile.getConfigPath(), config, "test", false);
		Countly countly = Countly.sharedInstance();
		countly.init(ctx, base, "testkey");
		// This loopback socket on a free port is never answered. Pointing "pt.server" at it makes
		// the send fail, and accept() waiting up to 20 s proves the app did try to connect before
		// the address is put back.
		try (ServerSocket down = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("pt.server", "http://127.0.0.1:" + down.getLocalPort() + "/");
			countly.recordEvent("offline", null, 1);
			countly.onTimer();
			down.setSoTimeout(20000);
			down.accept().close();
		} finally {
			// The address is restored in finally so later ticks, and other tests, reach the live
			// server even if accept times out.
			System.setProperty("pt.server", base);
		}
		long end = System.currentTimeMillis() + 20000;
		// The event recorded while the server was unreachable must still be queued and go out on
		// one of these later ticks.
		while (!has("offline") && System.currentTimeMillis() < end) {
			countly.onTimer();
			Thread.sleep(100);
		}
		// has() already found the line, so a 1 ms await just fetches it to check the saved device
		// id.
		assertTrue(await("offline", 1).contains("device_id=dev-offline"));
	}

	/**
	 * Probes once: with ms 0, await makes one pass before throwing.
	 */
	static boolean has(String what) throws InterruptedException {
		try {
			await(what, 0);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	static int count(String prefix) {
		// The list's own lock is held while iterating, as a synchronized list requires, because
		// server threads keep appending.
		synchronized (ApiServer.received) {
			int n = 0;
			for (String line : ApiServer.received) {
				if (line.startsWith(prefix)) {
					n++;
				}
			}
			return n;
		}
	}

	/** The first GET of the statistics endpoint whose text contains what. */
	static String await(String what, long ms) throws InterruptedException {
		// The do-while checks at least once even when ms is 0, sleeping 50 ms between passes. Only
		// "GET /i?" lines match, so POSTs such as device fetches never count.
		long end = System.currentTimeMillis() + ms;
		do {
			synchronized (ApiServer.received) {
				for (String line : ApiServer.received) {
					if (line.startsWith("GET /i?") && line.contains(what)) {
						return line;
					}
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		// The message lists everything received, to show what did arrive instead.
		throw new AssertionError("no request with " + what + " in " + ApiServer.received);
	}
}
