/*
 * Encodes and decodes names through a java.nio Charset, reporting bad input instead of
 * substituting it. decode throws on malformed or unmappable bytes. encode writes mappable text
 * with a CharsetEncoder and routes each char it cannot map through ZipEncodingHelper.putChar,
 * growing the buffer through ZipEncodingHelper when space runs out.
 */
package app.download;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

class NioZipEncoding implements NameCodec
{
  private final Charset charset;

  public NioZipEncoding(Charset charset)
  {
    this.charset = charset;
  }

  public String decode(byte[] data) throws IOException
  {
    // A fresh decoder is used for each call because decoders keep state; bad bytes raise
    // CharacterCodingException, which is an IOException.
    return this.charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
  }

  public boolean canEncode(String name)
  {
    // Encoders keep state between calls, so each check builds its own.
    CharsetEncoder encoder = this.charset.newEncoder();
    encoder.onMalformedInput(CodingErrorAction.REPORT);
    encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    return encoder.canEncode(name);
  }

  public ByteBuffer encode(String name)
  {
    CharsetEncoder encoder = this.charset.newEncoder();
    encoder.onMalformedInput(CodingErrorAction.REPORT);
    encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    CharBuffer chars = CharBuffer.wrap(name);
    // Starts at about 1.5 bytes per char, e.g. 5 chars give 5 + 3 = 8 bytes.
    ByteBuffer buffer = ByteBuffer.allocate(name.length() + (name.length() + 1) / 2);
    while (chars.remaining() > 0)
    {
      CoderResult result = encoder.encode(chars, buffer, true);
      // result.length() counts the bad chars at the current input position; chars.get() consumes
      // them one by one so the next encode call resumes after them.
      if ((result.isUnmappable()) || (result.isMalformed()))
      {
        // unencodable chars are written by the helper; reserve 6 bytes for each
        int needed = 6 * result.length();
        if (needed > buffer.remaining())
          buffer = ZipEncodingHelper.growBuffer(buffer, buffer.position() + needed);
        for (int i = 0; i < result.length(); ++i)
        {
          ZipEncodingHelper.putChar(buffer, chars.get());
        }
      }
      else if (result.isOverflow())
      {
        buffer = ZipEncodingHelper.growBuffer(buffer, 0);
      }
      else if (result.isUnderflow())
      {
        // Underflow with end of input means every char was consumed; flush writes any final bytes.
        encoder.flush(buffer);
        break;
      }
    }
    ((Buffer)buffer).limit(buffer.position());
    ((Buffer)buffer).rewind();
    return buffer;
  }
}
