/*
 * Computes a file's MD5 as uppercase hex and compares it with an expected hash, ignoring case.
 */
package app.download;

import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileChecksum {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C',
            'D', 'E', 'F'};

    /**
     * Reads the file in 8 KB chunks into the digest and returns null if the file cannot be opened
     * or read.
     */
    public static String fileMd5(String fileFullName) {
        String md5 = null;
        FileInputStream in = null;
        try {
            byte[] buffer = new byte[8192];
            int len;
            in = new FileInputStream(fileFullName);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            md5 = toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

    // 转hex
    public static String toHex(byte[] bytes) {
        // Each byte gives two digits, high nibble first. The mask before >>> 4 keeps negative
        // bytes in 0 to 15, so byte -1 (0xFF) gives "FF".
        StringBuffer ret = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }

    /**
     * Returns false for a null argument or an unreadable file. Both sides are lowercased, so an
     * expected hash in either case matches this class's uppercase output.
     */
    public static boolean matchesFileMd5(String md5, String file) {
        if (md5 == null || file == null)
            return false;
        String fileMd5;
        if ((fileMd5 = fileMd5(file)) == null)
            return false;
        if (md5.toLowerCase().equals(fileMd5.toLowerCase()))
            return true;
        else
            return false;
    }
}
