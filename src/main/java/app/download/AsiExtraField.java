/*
 * Holds a Unix-style mode, time, date and name for a ZIP entry and converts them to and from a
 * checksummed byte form. getCentralDirectoryData serialises the fields and puts a CRC32 of them in
 * front. parseFromLocalFileData verifies that CRC before reading the fields back. The type bits of
 * the mode are never taken as given: computeMode always derives them from the name and the
 * directory flag. The single CRC32 object is scratch state that both directions reset before use,
 * and clone gives each copy its own.
 */
package app.download;

import java.util.zip.CRC32;
import java.util.zip.ZipException;

/**
 * Extra field layout: a 4-byte CRC32, then mode (2), name length (4), modTime (2), modDate (2) and
 * the name bytes. The CRC covers everything after its own four bytes.
 */
public class AsiExtraField implements ExtraField,Cloneable {

    private static final ZipShort HEADER_ID=new ZipShort(30062);
    private int mode=0;
    private int modTime=0;
    private int modDate=0;
    private String name="";
    /**
     * On its own the flag does not make isDirectory true, because a non-empty name overrides it.
     */
    private boolean dirFlag=false;
    private CRC32 crc=new CRC32();
    @Override
    public ZipShort getHeaderId() {
        return HEADER_ID;
    }

    //设置mode
    public void setMode(int mode){
        // Only the low 12 bits of the argument survive. With no name and the flag clear,
        // setMode(0040755) stores 0100755, because computeMode supplies 0100000.
        this.mode=computeMode(mode);
    }

    /**
     * 设置目录标志
     * @param dirFlag
     */
    public void setDirFlag(boolean dirFlag){
        this.dirFlag=dirFlag;
        // The stored mode is recomputed, so its type bits follow the new flag. With no name,
        // 0100644 becomes 0040644 when the flag is set.
        mode=computeMode(mode);
    }

    /**
     * Populate data from this array as if it was in local file data.
     *
     * @param buffer
     *            the buffer to read data from
     * @param offset
     *            offset into buffer to read data
     * @param length
     *            the length of data
     * @throws ZipException
     *             on error if an error occurs.
     */
    @Override
    public void parseFromLocalFileData(byte[] buffer, int offset, int length) throws ZipException{
        // 14 is the size with an empty name. The bound is written as buffer.length-offset so that
        // offset+length cannot overflow.
        if (length<14 || offset<0 || length>buffer.length-offset){
            throw new ZipException("bad extra field length "+length);
        }
        long givenChecksum = ZipLong.getValue(buffer, offset);
        // tmp starts right after the stored CRC, so offsets in tmp are 4 less than in the field.
        byte[] tmp=new byte[length-4];
        System.arraycopy(buffer,offset+4,tmp,0,length-4);
        crc.reset();
        crc.update(tmp);
        long realChecksum=crc.getValue();
        // The checksum is verified before any field is assigned, so a rejected buffer leaves this
        // entry unchanged.
        if (givenChecksum!=realChecksum){
            throw new ZipException(new StringBuffer().append("bad CRC checksum ").append(Long.toHexString(givenChecksum))
                    .append(" instead of ").append(Long.toHexString(realChecksum)).toString());
        }
        // This local shadows the field. The field is set only through setMode below.
        int mode=ZipShort.getValue(tmp,0);
        long nameLength=ZipLong.getValue(tmp,2);
        // The name must fit after the 10 fixed bytes. With length 20, tmp is 16 bytes and the name
        // can be at most 6 bytes.
        if (nameLength<0 || nameLength>tmp.length-10){
            throw new ZipException("bad name length "+nameLength);
        }
        // The cast cannot lose bits, because nameLength has just been bounded by tmp.length-10.
        byte[] n=new byte[(int)nameLength];
        // Time and date are stored here, after both checks have passed and before the mode is
        // derived.
        modTime=ZipShort.getValue(tmp,6);
        modDate=ZipShort.getValue(tmp,8);
        if (n.length==0){
            name="";
        }else{
            System.arraycopy(tmp,10,n,0,n.length);
            // Uses the platform default charset, like getBytes in getCentralDirectoryData.
            name=new String(n);
        }
        // The order matters. computeMode reads the name and dirFlag, so both are set
        // first. setMode then replaces the mode that setDirFlag recomputed from the old
        // field. Bit 14 (0x4000) of the parsed mode sets the flag.
        setDirFlag((mode&(1<<14))!=0);
        setMode(mode);
    }

    @Override
    public byte[] getLocalFileDataData() {
        // The local form is the central form, so both carry the same CRC and bytes.
        return getCentralDirectoryData();
    }

    public boolean hasName(){
        // This counts characters, while the serialised length counts the encoded bytes.
        return getName().length()!=0;
    }

    public int getMode(){
        return mode;
    }

    public boolean isDirectory(){
        // With a name present this is always false, even when dirFlag is set.
        return dirFlag&&!hasName();
    }

    /**
     * Get the length of the central directory fields.
     *
     * @return the central directory length
     */
    @Override
    public ZipShort getCentralDirectoryLength() {
        return getLocalFileDataLength();
    }

    /**
     * Get the data from the central directory fields.
     *
     * @return the central directory data
     */
    @Override
    public byte[] getCentralDirectoryData() {
        // This is the data without the leading CRC: 10 fixed bytes plus the name.
        byte[] data=new byte[getLocalFileDataLength().getValue()-4];
        System.arraycopy(ZipShort.getBytes(getMode()),0,data,0,2);
        // Its encoded byte count, not its character count, goes into the length field. This
        // matches getLocalFileDataLength, which also uses getBytes.
        byte[] name=getName().getBytes();
        System.arraycopy(ZipLong.getBytes(name.length),0,data,2,4);
        System.arraycopy(ZipShort.getBytes(getModTime()),0,data,6,2);
        System.arraycopy(ZipShort.getBytes(getModDate()),0,data,8,2);
        System.arraycopy(name,0,data,10,name.length);
        crc.reset();
        crc.update(data);
        // The local variable hides the field, so the field must be reached through this.crc.
        long crc=this.crc.getValue();
        byte[] result=new byte[data.length+4];
        // The CRC over the rest is written first, which matches the check in
        // parseFromLocalFileData.
        System.arraycopy(ZipLong.getBytes(crc),0,result,0,4);
        System.arraycopy(data,0,result,4,data.length);
        return result;
    }

    @Override
    public Object clone(){
        try {
            AsiExtraField e=(AsiExtraField)super.clone();
            // super.clone() is shallow. Without a fresh CRC32, reset and update on one entry would
            // disturb a checksum being computed on the other.
            e.crc=new CRC32();
            return e;
        }catch (CloneNotSupportedException e){
            // The class implements Cloneable, so super.clone() does not throw here in practice.
            throw new RuntimeException(e);
        }
    }

    public int getModTime(){
        return modTime;
    }

    /**
     * Compute the mode for this entry.
     *
     * @param mode
     *            the source mode.
     * @return the adjusted mode.
     */
    protected int computeMode(int mode) {
        // Keeps the low 12 bits (07777) and replaces the type bits by precedence: a name first,
        // then a directory, otherwise 0100000. With a name, 0100644 becomes 0120644.
        int defaults = 0;
        if (hasName()) {
            defaults = 0120000;
        } else if (isDirectory()) {
            defaults = 0040000;
        } else {
            defaults = 0100000;
        }
        // With no name and the flag set, 0755 becomes 0040755. With neither, 0644 becomes 0100644.
        return (defaults | (mode & 07777));
    }

    /**
     * Populate data from this array as if it was in central directory data.
     *
     * @param buffer
     *            the buffer to read data from
     * @param offset
     *            offset into buffer to read data
     * @param length
     *            the length of data
     */
    @Override
    public void parseFromCentralDirectoryData(byte[] buffer, int offset, int length) throws ZipException {
        // Central data has the same layout, so it is parsed by exactly the same checks.
        parseFromLocalFileData(buffer,offset,length);
    }

    /**
     * Get the length of the local file data fields.
     *
     * @return the local file data length
     */
    @Override
    public ZipShort getLocalFileDataLength() {
        // 14 fixed bytes plus the name bytes, so the name "ab" gives 16.
        return new ZipShort(getName().getBytes().length+14);
    }

    public int getModDate(){
        return modDate;
    }

    /**
     * Returns the stored name.
     *
     * @return the name
     */
    public String getName() {
        // Never null: it starts as "" and parsing assigns either "" or a new String.
        return name;
    }

}
