/*
 * Two independent readers that fill a map the caller owns: parseMapping decodes a binary mapping
 * body and readCache loads the cached JSON file. Both add to the given map rather than replace it,
 * so matching keys are overwritten and other keys are kept.
 */
package app.download;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the mapping of asset/mapped/ and the cached game list mapping.j.
 *
 * asset/mapped/ (application/octet-stream) is a run of 32-byte entries, one per game, each four
 * big-endian 64-bit integers: game id, title update time, thumb update time, metadata update time.
 * parseMapping puts them under the id as text: id -> [id, title time, thumb time, meta time].
 *
 * mapping.j is the JSON array of game objects that the sync writes (MappingRepository reads the
 * same file); readCache keys its objects by their "iid".
 */
public class MappingFiles {

	public static void parseMapping(byte[] body, Map<String, List<Long>> mapping) throws IOException {
		// Rejects a partial last entry up front, so the loop never reads past the end. An empty
		// body is a multiple of 32 and adds nothing.
		if (body.length % 32 != 0) {
			throw new IOException("mapping length " + body.length + " is not a multiple of 32");
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		// e.g. a 64-byte body gives two entries, each read as four 8-byte readLong calls.
		for (int i = 0; i < body.length / 32; i++) {
			List<Long> entry = new ArrayList<Long>(4);
			for (int k = 0; k < 4; k++) {
				entry.add(in.readLong());
			}
			// A repeated id keeps the later entry.
			mapping.put(String.valueOf(entry.get(0)), entry);
		}
	}

	public static void readCache(File f, Map<String, JSONObject> cache) throws MappingCacheException {
		try {
			// Sized from the file length. The loop keeps reading because one read may return fewer
			// bytes than asked.
			byte[] data = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			try {
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) break;
					off += n;
				}
			} finally {
				in.close();
			}
			JSONArray array = new JSONArray(new String(data, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject game = array.getJSONObject(i);
				// An object without an integer iid throws and ends the whole read, but the objects
				// before it are already in the map.
				cache.put(String.valueOf(game.getInt("iid")), game);
			}
		} catch (Exception e) {
			// Any failure, I/O or JSON, is wrapped with the file path as the text.
			throw new MappingCacheException(f.getPath(), e);
		}
	}
}
