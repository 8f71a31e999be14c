// Part of the API server stand-in (see ApiServer): the catalogue that the stand-in serves, read from
// stubs/server/data/games.json. Every endpoint computes its answers from this and from the files.
//
// games.json holds:
//   "games": [{id, code, title, version, versionname, apk, ptk, download, icon, poster, thumb}]
//            id = the item id (iid), code = the game's package name; apk, ptk, icon, poster and thumb
//            are file names under data/files/ (served at <base>files/<name>); download says which of
//            apk/ptk resource/item/<id>/ hands out. A .ptk is a zip holding "<code>.apk" and
//            "data/<code>/level1.dat".
//   "app":   {code, version, versionname, summary, apk}: the newer version of this app that
//            v0.1/upgrade/check/ offers.
//   "gifts": [{id, game (a game id), title, content, codes}]: codes is the pool that pick hands out
//            and exchange accepts.
// Use: GameData.games(), GameData.game(id), GameData.app(), GameData.gifts(), GameData.file(name)
// (the File), GameData.url(name) (its URL on the running stand-in).
package server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class GameData {
	public static class Game {
		public int id;
		public String code, title, versionname, apk, ptk, download, icon, poster, thumb;
		public int version;
	}

	public static class App {
		public String code, versionname, summary, apk;
		public int version;
	}

	public static class Gift {
		public int id, game;
		public String title, content;
		public List<String> codes;
	}

	private List<Game> games;
	private App app;
	private List<Gift> gifts;

	private static GameData data;

	private static synchronized GameData data() {
		if (data == null) {
			try {
				data = new Gson().fromJson(new String(Files.readAllBytes(new File(ApiServer.DATA, "games.json").toPath()),
						StandardCharsets.UTF_8), GameData.class);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return data;
	}

	public static List<Game> games() {
		return data().games;
	}

	public static Game game(int id) {
		for (Game g : games()) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	public static App app() {
		return data().app;
	}

	public static List<Gift> gifts() {
		return data().gifts;
	}

	public static File file(String name) {
		return new File(ApiServer.DATA, "files/" + name);
	}

	public static String url(String name) {
		return System.getProperty("pt.server") + "files/" + name;
	}
}
