package app.download;

import java.io.DataInput;
import java.io.IOException;

/**
 * Little-endian readers and writers over byte arrays and DataInput; getShortBE alone reads
 * big-endian. Every byte is masked with 0xFF so negative bytes do not sign-extend into higher bits.
 */
public class ByteCodec {
    public static int readIntLE(DataInput input, byte[] buffer) throws DownloadException {
        try {
            // readFully fails with an IOException when fewer than four bytes remain, and that is
            // rethrown as DownloadException. The buffer needs at least four bytes.
            input.readFully(buffer, 0, 4);
        } catch (IOException e) {
            throw new DownloadException(e);
        }
        // The lowest byte comes first: bytes 01 02 00 00 give 0x0201 = 513.
        return (buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8) | (((buffer[2] & 0xFF) | ((buffer[3] & 0xFF) << 8)) << 16);
    }

        /**
         * Reads offset..offset+7, and the byte at offset is the least significant.
         */
        public static long getLongLE(byte[] buffer,int offset){
            return(((((((0l
                    |(long)(buffer[offset+7]&0xff))<<8
                    |(long)(buffer[offset+6]&0xff))<<8
                    |(long)(buffer[offset+5]&0xff))<<8
                    |(long)(buffer[offset+4]&0xff))<<8
                    |(long)(buffer[offset+3]&0xff))<<8
                    |(long)(buffer[offset+2]&0xff))<<8
                    |(long)(buffer[offset+1]&0xff))<<8
                    |(long)(buffer[offset]&0xff);
        }

    /**
     * Reads two bytes with the first one as the high byte.
     */
    public static final short getShortBE(byte[] buffer, int offset) {
        // Bytes 0x12,0x34 give 0x1234, and the short cast makes 0xFF,0xFF give -1.
        int i = 0;
        i |= buffer[(offset + 0)] & 0xFF;
        i <<= 8;
        i |= buffer[(offset + 1)] & 0xFF;

        return (short) i;
    }

    public static int getIntLE(byte[] buffer,int offset){
        return ((buffer[offset]&0xFF)|((buffer[offset+1]&0xff)<<8)|(((buffer[offset+2]&0xff)|((buffer[offset+3]&0xff)<<8))<<16));
    }

    public static int getUnsignedShortLE(byte[] buffer, int offset){
        // The result stays within 0..65535 and is never negative.
        return ((buffer[offset]&0xff)|((buffer[offset+1]&0xff)<<8));
    }

    /**
     * Writes the value little-endian into the first four bytes and clears bytes 4 to 15.
     */
    public static void putIntPadded(byte[] buffer,int value,int length){
        // The buffer must hold at least 16 bytes.
        buffer[0]=(byte)(value);
        buffer[1]=(byte)(value>>8);
        buffer[2]=(byte)(value>>16);
        buffer[3]=(byte)(value>>24);
        buffer[4]=0;
        buffer[5]=0;
        buffer[6]=0;
        buffer[7]=0;
        buffer[8]=0;
        buffer[9]=0;
        buffer[10]=0;
        buffer[11]=0;
        buffer[12]=0;
        buffer[13]=0;
        buffer[14]=0;
        buffer[15]=0;
    }

    public static byte[] charsToBytes(char[] chars){
        if (chars ==null){
            throw new NullPointerException();
        }
        byte[] bytes=new byte[chars.length];
        for (int i=0;i<chars.length;++i){
            bytes[i]=(byte)(chars[i]);
        }
        return bytes;
    }

}
