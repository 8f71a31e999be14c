/*
 * Computes a file's MD5 as uppercase hex and compares it case-insensitively with an expected
 * digest.
 */
package app.download;

import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Utils {
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
            'E', 'F' };

    /**
     * Streams the file in 8 KB chunks so memory stays constant; any failure, including a missing
     * file, returns null.
     */
    public static String fileMd5(String path) {
        FileInputStream fis = null;
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            fis = new FileInputStream(path);
            while ((len = fis.read(buf)) != -1) {
                md5.update(buf, 0, len);
            }

            result = toHex(md5.digest());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking promotes the byte to an int without sign extension, so a negative byte still
            // gives a nibble index 0..15; 0x3C becomes "3C", high nibble first.
            buffer.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            buffer.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return buffer.toString();
    }

    /**
     * Null arguments or an unreadable file give false; letter case in either digest does not
     * matter.
     */
    public static boolean checkMd5(String md5, String filePath) {
        boolean result = false;

        if (md5 == null || filePath == null) {
            return false;
        }

        String fMD5 = Md5Utils.fileMd5(filePath);
        if (fMD5 != null) {
            result = md5.toLowerCase().equals(fMD5.toLowerCase());
        }

        return result;
    }
}
