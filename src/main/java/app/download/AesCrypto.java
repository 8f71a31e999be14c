/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * uppercase hex text. Both directions derive the same 128-bit key from the key string, so decrypt
 * only reverses encrypt when given the same key string. Any exception is printed and reported to
 * the caller as a null result.
 */
package app.download;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * A null key or data, or any cipher failure, is caught and printed, so callers must check for
     * a null return. Both strings are turned into bytes with the platform default charset.
     */
    public static String encrypt(String key,String data){
        String encryptedHex = null;
        byte[] encrypted = null;
        try {
            encrypted = aesEncrypt(generateAesKey(key.getBytes()), data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (encrypted != null) {
            encryptedHex = toHex(encrypted);
        }
        return encryptedHex;
    }

    /**
     * 将字节转换为16进制
     */
    public static String toHex(byte[] txt) {
        // A null array yields an empty string rather than null.
        if (txt == null)
            return "";
        StringBuffer sb = new StringBuffer(txt.length * 2);
        for (int i = 0; i < txt.length; i++) {
            appendHex(sb, txt[i]);
        }
        return sb.toString();
    }

    final static String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // The masks are needed because bytes are signed: for the byte -1 (0xFF), b >> 4
        // sign-extends to -1, and & 0x0f turns it into 15, giving "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * 将 16进制的字符串转 字节
     */
    public static byte[] fromHex(String txt) {
        // Each pair of hex digits becomes one byte, so "FF" parses to 255 and byteValue wraps it
        // to -1. With an odd length the last digit is ignored, and a non-hex pair throws
        // NumberFormatException.
        int length = txt.length() / 2;
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = Integer.valueOf(txt.substring(i * 2, i * 2 + 2), 16)
                    .byteValue();
        }
        return result;
    }



    /**
     * 对数据加密，返回加密后的密文
     */
    private static byte[] aesEncrypt(byte[] key, byte[] cleartext)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // The IV is one cipher block long, 16 bytes for AES. aesDecrypt builds the identical IV,
        // which decryption needs in order to recover the first block.
        IvParameterSpec iv=new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec,iv);
        return cipher.doFinal(cleartext);
    }

    public static String decrypt(String key,String data){
        String decrypted = null;
        try {
            // A wrong key or damaged hex usually fails padding in doFinal, and the method then
            // returns null. The plaintext bytes are decoded with the default charset.
            decrypted = new String(aesDecrypt(generateAesKey(key.getBytes()), fromHex(data)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }


    /**
     * 生成AES秘钥，二进制流
     */
    private static byte[] generateAesKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        // Seeding before the first output makes the generated key depend on the seed, which is
        // what lets decrypt rebuild the key that encrypt used.
        sr.setSeed(seed);
        kgen.init(128, sr);

        return kgen.generateKey().getEncoded();
    }

    /**
     * 对数据解密，返回解密后的字节流
     */
    private static byte[] aesDecrypt(byte[] key, byte[] encrypted)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv=new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec,iv);

        return cipher.doFinal(encrypted);
    }

}
