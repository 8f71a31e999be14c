/*
 * Holds the checksum and text bytes of a Unicode extra field and converts them to and from bytes.
 * Parsing checks the version byte, then keeps the CRC and copies the rest as text. Serialising
 * rebuilds the same 5-byte header followed by the text, so the local and central forms are always
 * identical and parse back to the same state.
 */
package app.download;

import java.util.zip.ZipException;

/**
 * Info-ZIP Unicode extra field (path 0x7075, comment 0x6375): version (1 byte, 1), the CRC32 of
 * the raw name or comment bytes (4 bytes) and the UTF-8 text.
 */
public abstract class AbstractUnicodeExtraField implements ExtraField {
	private long crc;
	private byte[] data = new byte[0];

	public long getCrc() {
		return crc;
	}

	public byte[] getData() {
		return ZipUtils.copyBytes(data);
	}

	public ZipShort getLocalFileDataLength() {
		// The 5 header bytes plus the text, so 3 bytes of text give 8.
		return new ZipShort(5 + data.length);
	}

	public ZipShort getCentralDirectoryLength() {
		return getLocalFileDataLength();
	}

	public byte[] getLocalFileDataData() {
		byte[] field = new byte[5 + data.length];
		field[0] = 1;
		System.arraycopy(ZipLong.getBytes(crc), 0, field, 1, 4);
		System.arraycopy(data, 0, field, 5, data.length);
		return field;
	}

	public byte[] getCentralDirectoryData() {
		return getLocalFileDataData();
	}

	public void parseFromLocalFileData(byte[] buffer, int offset, int length) throws ZipException {
		// The check runs before any assignment, so a rejected buffer leaves crc and data as they
		// were.
		if (length < 5 || buffer[offset] != 1) {
			throw new ZipException("bad Unicode extra field");
		}
		crc = ZipLong.getValue(buffer, offset + 1);
		// A length of exactly 5 gives an empty text array.
		data = new byte[length - 5];
		System.arraycopy(buffer, offset + 5, data, 0, length - 5);
	}

	public void parseFromCentralDirectoryData(byte[] buffer, int offset, int length) throws ZipException {
		parseFromLocalFileData(buffer, offset, length);
	}
}
