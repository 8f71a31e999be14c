// Part of the API server stand-in (see ApiServer): the resource sync's endpoints, computed from
// GameData (stubs/server/data/games.json) and the files under data/files. All but asset/image/ need
// a valid _token (401 otherwise).
//   GET v0.2/mobile/asset/indexed/ -> {sections:[{id, title, template, iconlight, icondark, iids,
//       recommends, slug}] (one per game), cover:{items:[{id, poster, link}]}, topics:[{id, title,
//       poster, words}]}; image URLs point at asset/image/.
//   GET asset/mapped/   -> application/octet-stream, per game 4 big-endian longs: id, title time,
//       thumb time, metadata time (file times in seconds; layout in app.download.MappingFiles).
//   GET asset/titlex/   -> "id||title" lines joined by CRLF.
//   GET asset/thumbx/   -> "id||url||offset||n" lines joined by CRLF (one image per game: offset 0, n 1).
//   GET asset/metadata/ -> the tagged records of app.download.BinaryParser, attributes as in
//       com.talsavia.mobile.model.GameMetadata.
//   GET asset/image/<name> -> a file of data/files with its image Content-Type (the app's binary
//       handlers accept only a single image or octet-stream Content-Type).
// indexed/ and mapped/ send ETag and Last-Modified and answer 304 when If-None-Match or
// If-Modified-Since show the caller has the current data.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncEndpoints {
	public static void register() {
		ApiServer.route("/v0.2/mobile/asset/indexed/", SyncEndpoints::indexed);
		ApiServer.route("/asset/mapped/", SyncEndpoints::mapped);
		ApiServer.route("/asset/titlex/", SyncEndpoints::titlex);
		ApiServer.route("/asset/thumbx/", SyncEndpoints::thumbx);
		ApiServer.route("/asset/metadata/", SyncEndpoints::metadata);
		ApiServer.route("/asset/image/", SyncEndpoints::image);
	}

	private static String image(String name) {
		return System.getProperty("pt.server") + "asset/image/" + name;
	}

	private static boolean refused(HttpExchange exchange) throws IOException {
		if (ApiServer.checkToken(ApiServer.query(exchange))) {
			return false;
		}
		ApiServer.send(exchange, 401, "{\"error\":\"bad token\"}");
		return true;
	}

	private static void indexed(HttpExchange exchange) throws IOException {
		if (refused(exchange)) {
			return;
		}
		List<Object> sections = new ArrayList<Object>();
		List<Object> covers = new ArrayList<Object>();
		List<Object> topics = new ArrayList<Object>();
		long modified = new File(ApiServer.DATA, "games.json").lastModified();
		for (GameData.Game g : GameData.games()) {
			Map<String, Object> section = new LinkedHashMap<String, Object>();
			section.put("id", g.id);
			section.put("title", g.title);
			section.put("template", 1);
			section.put("iconlight", image(g.icon));
			section.put("icondark", image(g.icon));
			section.put("iids", Collections.singletonList(g.id));
			section.put("recommends", Collections.emptyList());
			section.put("slug", g.code);
			sections.add(section);
			Map<String, Object> cover = new LinkedHashMap<String, Object>();
			cover.put("id", g.id);
			cover.put("poster", image(g.poster));
			cover.put("link", g.code);
			covers.add(cover);
			Map<String, Object> topic = new LinkedHashMap<String, Object>();
			topic.put("id", g.id);
			topic.put("title", g.title);
			topic.put("poster", image(g.poster));
			topic.put("words", g.title);
			topics.add(topic);
			modified = Math.max(modified, Math.max(GameData.file(g.icon).lastModified(), GameData.file(g.poster).lastModified()));
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("sections", sections);
		answer.put("cover", Collections.singletonMap("items", covers));
		answer.put("topics", topics);
		sendCached(exchange, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), modified);
	}

	private static void mapped(HttpExchange exchange) throws IOException {
		if (refused(exchange)) {
			return;
		}
		long titles = new File(ApiServer.DATA, "games.json").lastModified();
		long modified = titles;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (GameData.Game g : GameData.games()) {
			long thumb = GameData.file(g.thumb).lastModified();
			long meta = Math.max(titles, GameData.file(download(g)).lastModified());
			out.writeLong(g.id);
			out.writeLong(titles / 1000);
			out.writeLong(thumb / 1000);
			out.writeLong(meta / 1000);
			modified = Math.max(modified, Math.max(thumb, meta));
		}
		sendCached(exchange, "application/octet-stream", bytes.toByteArray(), modified);
	}

	private static void titlex(HttpExchange exchange) throws IOException {
		if (refused(exchange)) {
			return;
		}
		List<String> lines = new ArrayList<String>();
		for (GameData.Game g : GameData.games()) {
			lines.add(g.id + "||" + g.title);
		}
		send(exchange, "text/plain; charset=utf-8", String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	private static void thumbx(HttpExchange exchange) throws IOException {
		if (refused(exchange)) {
			return;
		}
		List<String> lines = new ArrayList<String>();
		for (GameData.Game g : GameData.games()) {
			lines.add(g.id + "||" + image(g.thumb) + "||0||1");
		}
		send(exchange, "text/plain; charset=utf-8", String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	private static void metadata(HttpExchange exchange) throws IOException {
		if (refused(exchange)) {
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (GameData.Game g : GameData.games()) {
			File file = GameData.file(download(g));
			String[] values = {String.valueOf(g.id), "i", "1", g.code, GameData.url(download(g)), String.valueOf(g.version),
					(file.length() + 1023) / 1024 + "KB", ApiServer.md5(file), String.valueOf(file.length()), "0", "0"};
			ByteArrayOutputStream fields = new ByteArrayOutputStream();
			for (int i = 0; i < values.length; i++) {
				entry(fields, i + 1, values[i].getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			entry(record, 0x46, fields.toByteArray());
			entry(body, 0x52, record.toByteArray());
		}
		send(exchange, "application/octet-stream", body.toByteArray());
	}

	private static void image(HttpExchange exchange) throws IOException {
		ApiServer.query(exchange);
		File f = GameData.file(exchange.getRequestURI().getPath().substring("/asset/image/".length()));
		if (!f.isFile() || !f.getCanonicalPath().startsWith(new File(ApiServer.DATA, "files").getCanonicalPath())) {
			ApiServer.send(exchange, 404, "");
			return;
		}
		String type = Files.probeContentType(f.toPath());
		send(exchange, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	private static String download(GameData.Game g) {
		return "ptk".equals(g.download) ? g.ptk : g.apk;
	}

	/** key (1 byte), length (4 bytes, big-endian), value. */
	private static void entry(ByteArrayOutputStream out, int key, byte[] value) throws IOException {
		DataOutputStream data = new DataOutputStream(out);
		data.writeByte(key);
		data.writeInt(value.length);
		data.write(value);
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		ApiServer.sendBytes(exchange, 200, body);
	}

	private static void sendCached(HttpExchange exchange, String type, byte[] body, long modified) throws IOException {
		String etag = "\"" + md5(body) + "\"";
		String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(modified), ZoneOffset.UTC));
		String noneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
		String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		boolean current = noneMatch != null ? noneMatch.equals(etag)
				: since != null && !ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().isBefore(Instant.ofEpochMilli(modified / 1000 * 1000));
		exchange.getResponseHeaders().set("ETag", etag);
		exchange.getResponseHeaders().set("Last-Modified", lastModified);
		if (current) {
			ApiServer.sendBytes(exchange, 304, new byte[0]);
		} else {
			send(exchange, type, body);
		}
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
