/*
 * Stores an extra field with a settable header id and separate local and central directory
 * payloads. The central directory length and data fall back to the local ones while no central
 * payload is set. Parsing copies length bytes from the given offset into a new array, and central
 * parsing also fills local data when none exists yet.
 */
package app.download;

/**
 * An extra field that behaves differently for local file data and
 * central directory data.
 *
 */
public class MutableExtraField implements ExtraField {
    private ZipShort headerId;
    private byte[] localData;
    private byte[] centralData;

    public ZipShort getHeaderId() {
        return headerId;
    }

    public void setHeaderId(ZipShort headerId) {
        this.headerId = headerId;
    }

    public ZipShort getLocalFileDataLength() {
        // Local data must be set or parsed first; while it is null, reading its length throws
        // NullPointerException.
        return new ZipShort(localData.length);
    }

    public ZipShort getCentralDirectoryLength() {
        return centralData != null ? new ZipShort(centralData.length)
            : getLocalFileDataLength();
    }

    public byte[] getLocalFileDataData() {
        return ZipUtils.copyBytes(localData);
    }

    public byte[] getCentralDirectoryData() {
        return centralData != null ? ZipUtils.copyBytes(centralData)
            : getLocalFileDataData();
    }

    public void setLocalFileDataData(byte[] data) {
        localData = ZipUtils.copyBytes(data);
    }

    public void setCentralDirectoryData(byte[] data) {
        centralData = ZipUtils.copyBytes(data);
    }

    public void parseFromLocalFileData(byte[] data, int offset, int length)
    {
        byte[] tmp = new byte[length];
        System.arraycopy(data, offset, tmp, 0, length);
        setLocalFileDataData(tmp);
    }

    public void parseFromCentralDirectoryData(byte[] buffer, int offset,
                                              int length) {
        byte[] tmp = new byte[length];
        System.arraycopy(buffer, offset, tmp, 0, length);
        setCentralDirectoryData(tmp);
        // Local data is filled only when empty, so an earlier local parse is kept, while a later
        // one replaces this value.
        if (localData == null) {
            setLocalFileDataData(tmp);
        }
    }

}
