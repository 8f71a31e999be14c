package app.download;

import android.util.Base64;

import java.util.Random;

/**
 * Wraps AesCrypto calls with a fixed key, which the constructor converts once to Base64 with
 * NO_WRAP.
 */
public class KeyedStringCipher {

    private static Random random = new Random();

    private String key = "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";

    public KeyedStringCipher() {
        // the key is used in its Base64 form
        key = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);

    }

    public String decrypt(String data) {
        return AesCrypto.decrypt(this.key, data);
    }

    public String encryptBytes(byte[] buffer) {
        // The raw bytes get the same NO_WRAP Base64 encoding as the key before being passed on.
        String data = Base64.encodeToString(buffer, Base64.NO_WRAP);
        return AesCrypto.encrypt(this.key, data);
    }

    public String encrypt(String data) {
        return AesCrypto.encrypt(this.key, data);
    }

}
