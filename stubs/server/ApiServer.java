// Stand-in for the game hall's API server, which can't be had here. It runs in-process on a loopback
// port and serves what the app's own code asks for, computed from the data folder beside it
// (stubs/server/data) and from the state that the requests change. System property "pt.server"
// carries its base URL to the app's address settings.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class ApiServer {
	public static final File DATA = new File("stubs/server/data");
	/** Every request, as "METHOD path?query body". */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
	private static HttpServer server;
	private static String base;

	public static synchronized String start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.setExecutor(Executors.newCachedThreadPool());
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			route("/active/", ApiServer::active);
			route("/files/", ApiServer::file);
			// Endpoint groups register here.
			StatsEndpoints.register();
			StoreEndpoints.register();
			GiftEndpoints.register();
			SyncEndpoints.register();
			server.start();
		}
		System.setProperty("pt.server", base);
		return base;
	}

	public static void route(String pathPrefix, HttpHandler handler) {
		server.createContext(pathPrefix, exchange -> {
			try {
				handler.handle(exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(exchange, 500, "");
			} finally {
				exchange.close();
			}
		});
	}

	/** A new token for each activation; "domain" is the base URL without its trailing slash. */
	private static void active(HttpExchange exchange) throws IOException {
		form(exchange);
		String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + tokens.size();
		tokens.add(token);
		send(exchange, 200, "{\"token\":\"" + token + "\",\"domain\":\"" + base.substring(0, base.length() - 1)
				+ "\",\"active_at\":" + System.currentTimeMillis() / 1000 + "}");
	}

	private static void file(HttpExchange exchange) throws IOException {
		query(exchange);
		File f = new File(DATA, "files/" + exchange.getRequestURI().getPath().substring("/files/".length()));
		if (!f.isFile() || !f.getCanonicalPath().startsWith(DATA.getCanonicalPath())) {
			send(exchange, 404, "");
			return;
		}
		sendBytes(exchange, 200, Files.readAllBytes(f.toPath()));
	}

	public static boolean checkToken(Map<String, String> params) {
		return params.get("_token") != null && tokens.contains(params.get("_token"));
	}

	/** The query parameters; the request is recorded. */
	public static Map<String, String> query(HttpExchange exchange) {
		String q = exchange.getRequestURI().getRawQuery();
		received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		return parse(q);
	}

	/** The query and the url-encoded form body together; the request is recorded with its body. */
	public static Map<String, String> form(HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(body));
		return params;
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> params = new HashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return params;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	public static void send(HttpExchange exchange, int code, String body) throws IOException {
		sendBytes(exchange, code, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void sendBytes(HttpExchange exchange, int code, byte[] body) throws IOException {
		boolean empty = body.length == 0 || code == 304;
		exchange.sendResponseHeaders(code, empty ? -1 : body.length);
		if (!empty) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static String md5(File file) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
