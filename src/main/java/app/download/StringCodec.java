/*
 * Converts names between bytes and strings with one named charset, or with the platform default
 * when no name is set.
 */
package app.download;

import java.io.IOException;
import java.nio.ByteBuffer;

class StringCodec implements NameCodec {
    private final String charsetName;

    /** The default encoding */
    public StringCodec()
    {
        this.charsetName=null;
    }

    public StringCodec(String charsetName)
    {
        this.charsetName = charsetName;
    }

    @Override
    public String decode(byte[] data) throws IOException {
        // An unknown charset name raises UnsupportedEncodingException, an IOException, only when
        // decode or encode runs, not at construction.
        return charsetName==null?new String(data):new String(data, charsetName);
    }

    @Override
    public boolean canEncode(String name) {
        // Every name is reported as encodable, whatever the charset.
        return true;
    }

    @Override
    public ByteBuffer encode(String name) throws IOException {
        return charsetName==null?ByteBuffer.wrap(name.getBytes()):ByteBuffer.wrap(name.getBytes(charsetName));
    }

}
