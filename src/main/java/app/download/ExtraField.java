/*
 * Contract for a zip extra field: its header id, its lengths and bytes in local and
 * central-directory form, and parsing either form from a slice of a buffer.
 */
package app.download;

import java.util.zip.ZipException;

public abstract interface ExtraField {
	public ZipShort getHeaderId();

	public ZipShort getLocalFileDataLength();

	public ZipShort getCentralDirectoryLength();

	public byte[] getLocalFileDataData();

	public byte[] getCentralDirectoryData();

	public void parseFromCentralDirectoryData(byte[] buffer, int offset,
			int length) throws ZipException;

	public void parseFromLocalFileData(byte[] buffer, int offset, int length)
			throws ZipException;
}
