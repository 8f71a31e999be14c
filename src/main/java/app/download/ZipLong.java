/*
 * Converts between a long and the four little-endian bytes that zip headers use, and names the
 * three header signatures.
 */
package app.download;

/**
 * A four-byte unsigned value stored little-endian, as zip headers hold it (also known as UInt32).
 */
public final class ZipLong {
	/** Local file header signature. */
	public static final ZipLong LFH_SIG = new ZipLong(0x04034b50L);
	/** Central file header signature. */
	public static final ZipLong CFH_SIG = new ZipLong(0x02014b50L);
	/** Data descriptor signature. */
	public static final ZipLong DD_SIG = new ZipLong(0x08074b50L);

	private final long value;

	public ZipLong(long value) {
		this.value = value;
	}

	public byte[] getBytes() {
		return getBytes(value);
	}

	public static byte[] getBytes(long value) {
		byte[] result = new byte[4];
		result[0] = (byte) (value & 0xFF);
		result[1] = (byte) ((value & 0xFF00) >> 8);
		result[2] = (byte) ((value & 0xFF0000) >> 16);
		// The mask needs the L suffix, because as an int 0xFF000000 would sign-extend and keep the
		// high bits.
		result[3] = (byte) ((value & 0xFF000000L) >> 24);
		return result;
	}

	public static long getValue(byte[] bytes, int offset) {
		// Masking after each shift undoes the byte's sign extension; e.g. bytes 50 4B 03 04 give
		// 0x04034B50, LFH_SIG.
		long value = (bytes[offset + 3] << 24) & 0xFF000000L;
		value += (bytes[offset + 2] << 16) & 0xFF0000;
		value += (bytes[offset + 1] << 8) & 0xFF00;
		value += (bytes[offset] & 0xFF);
		return value;
	}
}
