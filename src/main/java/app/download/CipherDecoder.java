package app.download;

import android.text.TextUtils;
import android.util.Base64;

public class CipherDecoder {

    private String encoded = "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";

    /**
     * Here the key is Base64-encoded with DEFAULT, not NO_WRAP as in KeyedStringCipher.
     */
    public CipherDecoder() {
        encoded = Base64.encodeToString(encoded.getBytes(), Base64.DEFAULT);

    }

    public String encrypt(String data) {
        return AesCrypto.encrypt(encoded, data);
    }

    // Decrypts, then Base64-decodes the result; null if it is empty or not valid Base64
    public String decrypt(String value) {
        String response = AesCrypto.decrypt(encoded, value);
        String decodedResponse = null;
        if (TextUtils.isEmpty(response) == false) {
            try {
                byte[] decodedBytes = Base64.decode(response, Base64.DEFAULT);
                // This String constructor decodes the bytes with the platform default charset.
                decodedResponse = new String(decodedBytes);
            } catch (IllegalArgumentException e) {
                decodedResponse = null;
            }
        }
        return decodedResponse;
    }

}
