/*
 * Splits a byte array of key-length-value entries and returns the values that carry one key. Each
 * call walks the array once from the start, copying the matching values. extractField is the
 * single-value form for reading one level of the nested layout at a time.
 */
package app.download;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the tagged binary layout of asset/metadata/:
 *
 *   data   := entry*
 *   entry  := key (1 byte) length (4 bytes, big-endian) value (length bytes)
 *
 * The body holds one RECORD_KEY entry per game. A record's value is again entries; its FIELD_KEY
 * entry holds the game's attributes, which are entries too, one per attribute key
 * (GameMetadata lists them), each value UTF-8 text. Entries with other keys are skipped.
 */
public class BinaryParser {
	public static final int RECORD_KEY = 0x52;
	public static final int FIELD_KEY = 0x46;

	/**
	 * The values of all entries with the given key, in order. A truncated entry ends the list.
	 */
	public static List<byte[]> splitRecords(int key, byte[] data) {
		List<byte[]> values = new ArrayList<byte[]>();
		int pos = 0;
		// A full 5-byte header must remain before an entry is read. Fewer trailing bytes end the
		// walk.
		while (pos + 5 <= data.length) {
			int k = data[pos] & 0xff;
			// The four length bytes are big-endian, so 00 00 01 02 gives 258.
			int len = ((data[pos + 1] & 0xff) << 24) | ((data[pos + 2] & 0xff) << 16)
					| ((data[pos + 3] & 0xff) << 8) | (data[pos + 4] & 0xff);
			// A length with the top bit set reads as negative. Such a length, or one running past
			// the end, stops the walk, and the values found so far are kept.
			if (len < 0 || pos + 5 + len > data.length) {
				break;
			}
			if (k == key) {
				values.add(Arrays.copyOfRange(data, pos + 5, pos + 5 + len));
			}
			// Entries with other keys are skipped whole, including their nested content.
			pos += 5 + len;
		}
		return values;
	}

	/**
	 * The value of the first entry with the given key, or null when there is none.
	 */
	public static byte[] extractField(int key, byte[] data) {
		List<byte[]> values = splitRecords(key, data);
		// No match gives null. When the key repeats, the first value wins.
		return values.isEmpty() ? null : values.get(0);
	}
}
