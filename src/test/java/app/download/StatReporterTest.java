package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talsavia.mobilehd.Host;

import ly.count.android.api.Countly;

@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {

	@Test
	public void reportReachesStatisticsServer() throws Exception {
		Host.server();
		StatReporter.reportCustomEvent("level", "3");
		Countly.sharedInstance().onStart();
		Countly.sharedInstance().onStop();

		String line = awaitStat("%22level%22", 20000);
		assertTrue(line, line.contains("app_key=mobilehd"));
		JSONObject event = new JSONArray(URLDecoder.decode(line.replaceAll(".*events=([^&]*).*", "$1"), "UTF-8")).getJSONObject(0);
		assertEquals("3", event.getJSONObject("segmentation").getString("value"));
	}

	/** The first GET of the statistics endpoint whose text contains what. */
	static String awaitStat(String what, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			synchronized (server.ApiServer.received) {
				for (String line : server.ApiServer.received) {
					if (line.startsWith("GET /i?") && line.contains(what)) {
						return line;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no request with " + what + " in " + server.ApiServer.received);
	}
}
