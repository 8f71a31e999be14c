// Part of the API server stand-in (see ApiServer): the gift API under v0.1/gift/, over the gifts of
// GameData (stubs/server/data/games.json) and a per-credential state that the requests change.
// A gift's codes are a pool: pick hands the next free one to the credential, exchange takes a code
// the credential holds or a free one and marks it exchanged; delete drops the gift from the
// credential's list (its code is not handed out again); installed records the credential's install.
//   GET  ?credential=C&_token=T           {gifts:[{id, game, gamecode, title, content, remain, owned}]}
//   GET  owned/?credential=C&_token=T     {gifts:[{id, game, gamecode, title, content, code, state, installed}]}
//   GET  <id>/?credential=C&_token=T      one gift: the list fields, plus code/state when owned
//   POST <id>/pick/?credential=C          form installed, _token              -> {id, code, state}
//   POST <id>/exchange/?credential=C      form installed, exchangecode, _token -> {id, code, state}
//   POST <id>/delete/?credential=C        -> {id, deleted}
//   POST <id>/installed/?credential=C     -> {id, installed}
// Errors: 401 bad _token, 403 no credential, 404 unknown gift (or not held, for delete), 409 no
// free code / code held by another, 400 wrong exchange code, 405 wrong method.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GiftEndpoints {
	private static final String PREFIX = "/v0.1/gift/";
	/** credential -> gift id -> {code, state} */
	private static final Map<String, Map<Integer, String[]>> owned = new HashMap<String, Map<Integer, String[]>>();
	/** code -> the credential that holds it */
	private static final Map<String, String> holders = new HashMap<String, String>();
	/** credential -> ids of gifts whose game it reported installed */
	private static final Map<String, Set<Integer>> installed = new HashMap<String, Set<Integer>>();

	public static void register() {
		ApiServer.route(PREFIX, GiftEndpoints::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		boolean post = "POST".equals(exchange.getRequestMethod());
		Map<String, String> p = post ? ApiServer.form(exchange) : ApiServer.query(exchange);
		String[] parts = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
		String first = parts.length > 0 ? parts[0] : "";
		String action = parts.length > 1 ? parts[1] : "";
		String credential = p.get("credential") == null ? "" : p.get("credential");
		boolean needsToken = !post || "pick".equals(action) || "exchange".equals(action);
		if (needsToken && !ApiServer.checkToken(p)) {
			ApiServer.send(exchange, 401, "{\"error\":\"bad token\"}");
			return;
		}
		if (post != !action.isEmpty()) {
			ApiServer.send(exchange, 405, "{\"error\":\"method\"}");
			return;
		}
		int[] answerCode = {200};
		Object answer;
		synchronized (owned) {
			if (first.isEmpty()) {
				List<Object> list = new ArrayList<Object>();
				for (GameData.Gift gift : GameData.gifts()) {
					list.add(describe(gift, credential, false));
				}
				answer = wrap("gifts", list);
			} else if (credential.isEmpty()) {
				answerCode[0] = 403;
				answer = wrap("error", "no credential");
			} else if ("owned".equals(first) && action.isEmpty()) {
				List<Object> list = new ArrayList<Object>();
				for (GameData.Gift gift : GameData.gifts()) {
					if (mine(credential).containsKey(gift.id)) {
						list.add(describe(gift, credential, true));
					}
				}
				answer = wrap("gifts", list);
			} else {
				GameData.Gift gift = first.matches("\\d+") ? gift(Integer.parseInt(first)) : null;
				if (gift == null) {
					answerCode[0] = 404;
					answer = wrap("error", "no such gift");
				} else {
					answer = act(gift, action, credential, p, answerCode);
				}
			}
		}
		ApiServer.send(exchange, answerCode[0], new Gson().toJson(answer));
	}

	private static Object act(GameData.Gift gift, String action, String credential, Map<String, String> p, int[] answerCode) {
		Map<Integer, String[]> mine = mine(credential);
		if ("1".equals(p.get("installed"))) {
			installed(credential).add(gift.id);
		}
		switch (action) {
		case "":
			return describe(gift, credential, mine.containsKey(gift.id));
		case "pick":
			if (!mine.containsKey(gift.id)) {
				String code = null;
				for (String c : gift.codes) {
					if (!holders.containsKey(c)) {
						code = c;
						break;
					}
				}
				if (code == null) {
					answerCode[0] = 409;
					return wrap("error", "no codes left");
				}
				holders.put(code, credential);
				mine.put(gift.id, new String[] {code, "picked"});
			}
			return state(gift, mine);
		case "exchange":
			String code = p.get("exchangecode");
			if (code == null || !gift.codes.contains(code)) {
				answerCode[0] = 400;
				return wrap("error", "wrong code");
			}
			String holder = holders.get(code);
			String[] held = mine.get(gift.id);
			if ((holder != null && !holder.equals(credential)) || (held != null && !held[0].equals(code))) {
				answerCode[0] = 409;
				return wrap("error", "code not yours");
			}
			holders.put(code, credential);
			mine.put(gift.id, new String[] {code, "exchanged"});
			return state(gift, mine);
		case "delete":
			if (mine.remove(gift.id) == null) {
				answerCode[0] = 404;
				return wrap("error", "not held");
			}
			Map<String, Object> deleted = wrap("id", gift.id);
			deleted.put("deleted", true);
			return deleted;
		case "installed":
			installed(credential).add(gift.id);
			Map<String, Object> done = wrap("id", gift.id);
			done.put("installed", true);
			return done;
		default:
			answerCode[0] = 404;
			return wrap("error", "no such action");
		}
	}

	private static Map<String, Object> describe(GameData.Gift gift, String credential, boolean withCode) {
		int free = 0;
		for (String c : gift.codes) {
			if (!holders.containsKey(c)) {
				free++;
			}
		}
		GameData.Game game = GameData.game(gift.game);
		Map<String, Object> m = wrap("id", gift.id);
		m.put("game", gift.game);
		m.put("gamecode", game == null ? "" : game.code);
		m.put("title", gift.title);
		m.put("content", gift.content);
		String[] held = credential.isEmpty() ? null : mine(credential).get(gift.id);
		if (withCode && held != null) {
			m.put("code", held[0]);
			m.put("state", held[1]);
			m.put("installed", installed(credential).contains(gift.id));
		} else {
			m.put("remain", free);
			m.put("owned", held != null);
		}
		return m;
	}

	private static Map<String, Object> state(GameData.Gift gift, Map<Integer, String[]> mine) {
		Map<String, Object> m = wrap("id", gift.id);
		m.put("code", mine.get(gift.id)[0]);
		m.put("state", mine.get(gift.id)[1]);
		return m;
	}

	private static GameData.Gift gift(int id) {
		for (GameData.Gift gift : GameData.gifts()) {
			if (gift.id == id) {
				return gift;
			}
		}
		return null;
	}

	private static Map<Integer, String[]> mine(String credential) {
		Map<Integer, String[]> m = owned.get(credential);
		if (m == null) {
			m = new HashMap<Integer, String[]>();
			owned.put(credential, m);
		}
		return m;
	}

	private static Set<Integer> installed(String credential) {
		Set<Integer> s = installed.get(credential);
		if (s == null) {
			s = new HashSet<Integer>();
			installed.put(credential, s);
		}
		return s;
	}

	private static Map<String, Object> wrap(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}
}
