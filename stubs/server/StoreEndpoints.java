// Part of the API server stand-in (see ApiServer): a game's download info and the app's update check,
// computed from GameData (stubs/server/data/games.json) and the files under data/files.
//   GET resource/item/<iid>/?_token=T -> {manual, apps:[{ssl, file_url, code, version, versionname,
//       filesize_s, rawfilesize, filesign (md5 of the file), title}]}; 401 bad token, 404 unknown id.
//   GET v0.1/upgrade/check/?model&serial&version=V&channel&code=C -> {version, versionname, summary,
//       sign (md5), url, timestamp, filesize} of the newer app when C is this app and V is lower than
//       its version; otherwise the caller's own version with no file.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class StoreEndpoints {
	public static void register() {
		ApiServer.route("/resource/item/", StoreEndpoints::item);
		ApiServer.route("/v0.1/upgrade/check/", StoreEndpoints::upgrade);
	}

	private static void item(HttpExchange exchange) throws IOException {
		Map<String, String> q = ApiServer.query(exchange);
		if (!ApiServer.checkToken(q)) {
			ApiServer.send(exchange, 401, "{\"error\":\"bad token\"}");
			return;
		}
		String id = exchange.getRequestURI().getPath().substring("/resource/item/".length()).replace("/", "");
		GameData.Game game = id.matches("\\d+") ? GameData.game(Integer.parseInt(id)) : null;
		if (game == null) {
			ApiServer.send(exchange, 404, "{\"error\":\"no such item\"}");
			return;
		}
		String name = "ptk".equals(game.download) ? game.ptk : game.apk;
		File file = GameData.file(name);
		Map<String, Object> app = new LinkedHashMap<String, Object>();
		app.put("ssl", false);
		app.put("file_url", GameData.url(name));
		app.put("code", game.code);
		app.put("version", game.version);
		app.put("versionname", game.versionname);
		app.put("filesize_s", sizeText(file.length()));
		app.put("rawfilesize", file.length());
		app.put("filesign", ApiServer.md5(file));
		app.put("title", game.title);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("manual", false);
		answer.put("apps", Collections.singletonList(app));
		ApiServer.send(exchange, 200, new Gson().toJson(answer));
	}

	private static void upgrade(HttpExchange exchange) throws IOException {
		Map<String, String> q = ApiServer.query(exchange);
		String version = q.get("version");
		if (version == null || !version.matches("-?\\d+")) {
			ApiServer.send(exchange, 400, "{\"error\":\"no version\"}");
			return;
		}
		GameData.App newer = GameData.app();
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (newer.code.equals(q.get("code")) && Integer.parseInt(version) < newer.version) {
			File file = GameData.file(newer.apk);
			answer.put("version", newer.version);
			answer.put("versionname", newer.versionname);
			answer.put("summary", newer.summary);
			answer.put("sign", ApiServer.md5(file));
			answer.put("url", GameData.url(newer.apk));
			answer.put("timestamp", file.lastModified() / 1000);
			answer.put("filesize", file.length());
		} else {
			answer.put("version", Integer.parseInt(version));
			answer.put("versionname", "");
			answer.put("summary", "");
			answer.put("sign", "");
			answer.put("url", "");
			answer.put("timestamp", 0);
			answer.put("filesize", 0);
		}
		ApiServer.send(exchange, 200, new Gson().toJson(answer));
	}

	private static String sizeText(long bytes) {
		return bytes < 1024 * 1024 ? String.format(Locale.US, "%.1fK", bytes / 1024.0)
				: String.format(Locale.US, "%.1fM", bytes / (1024.0 * 1024));
	}
}
