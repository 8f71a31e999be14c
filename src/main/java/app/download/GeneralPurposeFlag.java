package app.download;

public final class GeneralPurposeFlag {
    private boolean encrypted = false;
    private boolean strongEncryption = false;
    private boolean dataDescriptor = false;
    private boolean utf8 = false;

    public static GeneralPurposeFlag parseFlags(byte[] buf, int position) {
        // Bits read: 0x1 encrypted, 0x8 data descriptor, 0x40 strong encryption, 0x800 utf8.
        // setEncrypted runs after setStrongEncryption, so bit 0 of the word decides the final
        // value rather than the strong encryption side effect.
        final int format = ZipShort.getValue(buf, position);
        GeneralPurposeFlag gflg = new GeneralPurposeFlag();
        gflg.setStrongEncryption((format & 0x40) != 0);
        gflg.setEncrypted((format & 0x1) != 0);
        gflg.setUtf8((format & 0x800) != 0);
        gflg.setDataDescriptor((format & 0x8) != 0);
        return gflg;
    }
    /**
     * @param encrypt If true flag bit 0 (0x1) is set.
     */
    public void setEncrypted(boolean encrypt) {
        this.encrypted = encrypt;
    }

    public boolean isEncrypted()
    {
        return encrypted;
    }

    /**
     * @param dataDescriptor If true flag bit 3 (0x8) is set.
     */
    public void setDataDescriptor(boolean dataDescriptor) {
        this.dataDescriptor = dataDescriptor;
    }

    /** Encode flags as byte array.
     */
    public byte[] toBytes() {
        // Uses the same bits as parseFlags. Encrypted plus dataDescriptor gives 0x9.
        int b = (this.strongEncryption?64:0)|(this.encrypted?1:0)|(this.dataDescriptor?8:0)|(this.utf8?2048:0);
        return ZipShort.getBytes(b);
    }

    public void setUtf8(boolean utf8) {
        this.utf8 = utf8;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GeneralPurposeFlag) {
            GeneralPurposeFlag flag = (GeneralPurposeFlag)o;
            return flag.dataDescriptor == this.dataDescriptor && flag.utf8 == this.utf8 && flag.encrypted == this.encrypted && flag.strongEncryption == this.strongEncryption;
        } else {
            return (false);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals. With all four true the result is
        // ((((17+1)*13+1)*7)+1)*3 = 4938.
        int res = ((this.dataDescriptor?1:0)*17);
        res = ((res+(this.utf8?1:0))*13);
        res = ((res+(this.encrypted?1: 0))*7);
        res = ((res+(this.strongEncryption?1:0))*3);
        return res;
    }

    /** Setting this flag also sets the encrypted flag, as strong encryption needs bit 0 too. */
    public void setStrongEncryption(boolean strongEncryption) {
        this.strongEncryption = strongEncryption;
        // Passing false does not clear encrypted.
        if (strongEncryption)
            setEncrypted(true);
    }

    /** @return TRUE if dataDescriptor bit is set. */
	public boolean hasDataDescriptor() {
		return this.dataDescriptor;
	}

}
