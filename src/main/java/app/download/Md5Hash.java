/*
 * Hashes strings and byte arrays with MD5 and returns lowercase hex. The byte-array path reuses
 * one static MessageDigest that is reset before each call, and the String paths encode as UTF-8
 * first. md5(String) and md5Text give the same hex for the same text, but if MD5 or UTF-8 is
 * unavailable, md5(String) returns null while md5Text throws IllegalStateException.
 */
package app.download;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hash {
    public static int maxLength = Integer.MAX_VALUE;
    private static MessageDigest digest = null;

    /**
     * The mask after the sign-extending shift keeps the index in 0 to 15, so byte -16 (0xF0) gives
     * "f0".
     */
    private static String byteToHex(byte ib) {
        char[] Digit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] ob = new char[2];
        ob[0] = Digit[(ib >> 4) & 0X0f];
        ob[1] = Digit[ib & 0X0F];
        return new StringBuffer().append(ob[0]).append(ob[1]).toString();
    }

    public static String md5(String str) {
        String ret = null;
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(str.getBytes("UTF-8"));

            ret = toHex(mdInst.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String md5(byte[] sourceByte) {
        return md5(sourceByte, -1);
    }

    /**
     * A size of -1 hashes the whole array, and a size larger than the array is clamped, so size 10
     * on a 4-byte array hashes all 4 bytes.
     */
    public static String md5(byte[] sourceByte, int size) {
        StringBuffer returnStr = new StringBuffer();
        byte[] resultByteArray;
        try {
            if (digest == null) {
                digest = MessageDigest.getInstance("MD5");
            }
            // 采用缓存重用
            digest.reset();
            if (size == -1)
                resultByteArray = digest.digest(sourceByte);
            else {
                digest.update(sourceByte, 0, size > sourceByte.length ? sourceByte.length : size);
                resultByteArray = digest.digest();
            }
            for (int i = 0; i < resultByteArray.length; i++) {
                returnStr.append(byteToHex(resultByteArray[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage());
        }
        return returnStr.toString();
    }

    public static String md5Text(String message) {
        try {
            return md5(message.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Gives the same lowercase output as byteToHex, built in one buffer.
     */
    private static String toHex(byte[] bytes) {
        final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }

}
