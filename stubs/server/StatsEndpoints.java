// Stands in for the statistics server: the device/ endpoint that hands out device ids
// (DeviceIdFetcher's POST form) and Countly's i endpoint that takes sessions and events.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonParser;

class StatsEndpoints {
	static void register() {
		// POST form app_key, imei, mac, udid, os, model, source, channel, resolution, density
		ApiServer.route("/device/", ex -> {
			Map<String, String> form = ApiServer.form(ex);
			if (!"POST".equals(ex.getRequestMethod()) || isEmpty(form.get("app_key")) || isEmpty(form.get("udid"))) {
				ApiServer.send(ex, 400, "{\"error\":\"app_key and udid required\"}");
				return;
			}
			String seed = form.get("imei") + "|" + form.get("mac") + "|" + form.get("udid");
			String id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
			ApiServer.send(ex, 200, "{\"device_id\":\"" + id + "\"}");
		});
		// GET i?app_key&device_id&timestamp&begin_session=1&metrics=|session_duration=|end_session=1|events=
		ApiServer.route("/i", ex -> {
			Map<String, String> q = ApiServer.query(ex);
			if (!"/i".equals(ex.getRequestURI().getPath())) { // the context also matches /icon... paths
				ApiServer.send(ex, 404, "");
				return;
			}
			if (isEmpty(q.get("app_key")) || isEmpty(q.get("device_id"))) {
				ApiServer.send(ex, 400, "{\"result\":\"Missing parameter app_key or device_id\"}");
				return;
			}
			try {
				if (q.containsKey("events")) {
					JsonParser.parseString(q.get("events")).getAsJsonArray();
				}
				if (q.containsKey("metrics")) {
					JsonParser.parseString(q.get("metrics")).getAsJsonObject();
				}
			} catch (RuntimeException e) {
				ApiServer.send(ex, 400, "{\"result\":\"Could not parse events or metrics\"}");
				return;
			}
			// This stub answers Success but stores nothing: the session, metrics and events are
			// only checked to be valid JSON and then dropped, whereas a Countly server records
			// them.
			ApiServer.send(ex, 200, "{\"result\":\"Success\"}");
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
