/*
 * Static helpers for writing names into a ByteBuffer: one grows a full buffer, the other escapes a
 * char.
 */
package app.download;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Buffer helpers shared by the name encodings.
 */
abstract class ZipEncodingHelper {
	private static final byte[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Returns a buffer of at least newCapacity (and at least twice the old capacity) holding the
	 * bytes written so far, positioned after them.
	 */
	static ByteBuffer growBuffer(ByteBuffer buffer, int newCapacity) {
		((Buffer) buffer).limit(buffer.position());
		((Buffer) buffer).rewind();
		// Growing by at least double keeps repeated growth cheap; e.g. capacity 16 asked for 20
		// gives 32, asked for 40 gives 40.
		int doubled = buffer.capacity() * 2;
		ByteBuffer grown = ByteBuffer.allocate(newCapacity < doubled ? doubled : newCapacity);
		grown.put(buffer);
		return grown;
	}

	/**
	 * Writes an unencodable char as the six bytes %Uxxxx.
	 */
	static void putChar(ByteBuffer buffer, char c) {
		buffer.put((byte) '%');
		buffer.put((byte) 'U');
		// Each hex digit takes four bits, from high to low, so 0x00E9 is written as %U00E9.
		buffer.put(HEX_DIGITS[(c >> 12) & 0x0f]);
		buffer.put(HEX_DIGITS[(c >> 8) & 0x0f]);
		buffer.put(HEX_DIGITS[(c >> 4) & 0x0f]);
		buffer.put(HEX_DIGITS[c & 0x0f]);
	}
}
