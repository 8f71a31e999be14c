/*
 * Converts an int to and from two little-endian bytes and wraps one such number, compared and
 * hashed by value.
 */
package app.download;

/**
 * A two-byte unsigned value stored little-endian, as zip headers hold it (also known as UInt16).
 */
public final class ZipShort {
	private final int value;

	public ZipShort(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static byte[] getBytes(int value) {
		byte[] result = new byte[2];
		// Low byte first: 0x1234 gives {0x34, 0x12}; bits above 16 are dropped.
		result[0] = (byte) (value & 0xFF);
		result[1] = (byte) ((value & 0xFF00) >> 8);
		return result;
	}

	public static int getValue(byte[] bytes, int offset) {
		// The masks undo sign extension, so results lie in 0 to 65535.
		int value = (bytes[offset + 1] << 8) & 0xFF00;
		value += (bytes[offset] & 0xFF);
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ZipShort && ((ZipShort) o).getValue() == value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
