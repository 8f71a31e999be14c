/*
 * Converts zip entry names between strings and bytes, with canEncode reporting whether a name fits
 * the encoding.
 */
package app.download;

import java.io.IOException;
import java.nio.ByteBuffer;

interface NameCodec {

	 public abstract ByteBuffer encode(String name) throws IOException;

	public abstract boolean canEncode(String name);  
	public abstract String decode(byte[] data) throws IOException;
}
