/*
 * Describes a zip extra field with header id 0xCAFE that carries no data. Both lengths are zero,
 * both data getters return an empty array, and parsing accepts only zero-length input.
 */
package app.download;

import java.util.zip.ZipException;

public final class JarMarkerExtraField implements ExtraField {
    private static final ZipShort HEADER_ID = new ZipShort(0xCAFE);
    private static final ZipShort ZERO_LENGTH = new ZipShort(0);
    /**
     * A zero-length array has no elements that could be changed, so one shared array is returned
     * to every caller.
     */
    private static final byte[] EMPTY_DATA = new byte[0];

    private static final JarMarkerExtraField INSTANCE =
        new JarMarkerExtraField();

    public ZipShort getHeaderId() {
        return HEADER_ID;
    }

    public ZipShort getLocalFileDataLength() {
        return ZERO_LENGTH;
    }

    public ZipShort getCentralDirectoryLength() {
        return ZERO_LENGTH;
    }

    public byte[] getLocalFileDataData() {
        return EMPTY_DATA;
    }

    public byte[] getCentralDirectoryData() {
        return EMPTY_DATA;
    }

    public void parseFromLocalFileData(byte[] buffer, int offset,
                                       int length)
        throws ZipException {

        // Any nonzero length throws ZipException; the buffer and offset are never read.
        if (length != 0) {
            throw new ZipException("JarMarker doesn't expect any data");
        }
    }

    public void parseFromCentralDirectoryData(byte[] buffer, int offset,
                                              int length)
        throws ZipException {

        // Central directory data follows the same rule as local data.
        parseFromLocalFileData(buffer, offset, length);
    }
}
