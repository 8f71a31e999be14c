/*
 * Keeps raw local and central directory payloads for a field with the fixed header id 0xACC1.
 * Missing local data reads as length 0, and missing central data falls back to the local payload
 * for both length and data.
 */
package app.download;

import java.util.zip.ZipException;

/**
 * An extra field that behaves differently for local file data and
 * central directory data.
 *
 */
public final class RawExtraField implements ExtraField {
    private static final ZipShort HEADER_ID = new ZipShort(0xACC1);

    private byte[] localData;
    private byte[] centralData;

    public ZipShort getHeaderId() {
        return HEADER_ID;
    }

    public ZipShort getLocalFileDataLength() {
        // Returns 0 before any local data has been parsed.
        return new ZipShort(localData == null ? 0 : localData.length);
    }

    public ZipShort getCentralDirectoryLength() {
        return centralData == null ? getLocalFileDataLength()
            : new ZipShort(centralData.length);
    }

    public byte[] getLocalFileDataData() {
        return ZipUtils.copyBytes(localData);
    }

    public byte[] getCentralDirectoryData() {
        return centralData == null ? getLocalFileDataData()
            : ZipUtils.copyBytes(centralData);
    }

    public void parseFromLocalFileData(byte[] buffer, int offset,
                                       int length) {
        // Each parse allocates a new array of exactly length bytes, copied from offset.
        localData = new byte[length];
        System.arraycopy(buffer, offset, localData, 0, length);
    }

    public void parseFromCentralDirectoryData(byte[] buffer, int offset,
                                              int length) {
        // Central data is always replaced, while local data is set only when still null, so an
        // earlier local parse is kept.
        centralData = new byte[length];
        System.arraycopy(buffer, offset, centralData, 0, length);
        if (localData == null) {
            // without local data, the central data serves as local data too
            parseFromLocalFileData(buffer, offset, length);
        }
    }
}
