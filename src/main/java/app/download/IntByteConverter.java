/*
 * Splits an int into four big-endian bytes, most significant first.
 */
package app.download;

public class IntByteConverter {
    public static byte[] toBytes(int value) {
        byte[] bytes = new byte[4];
        // The byte cast keeps the low 8 bits, so -1 becomes 0xFF in every slot.
        bytes[3] = (byte)(value % 256);
        value = value >> 8;
        bytes[2] = (byte)(value % 256);
        value = value >> 8;
        bytes[1] = (byte)(value % 256);
        value = value >> 8;
        bytes[0] = (byte)(value % 256);
        return bytes;
    }
}
