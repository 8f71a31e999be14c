package app.download;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Encodes with a java.nio charset; characters the charset cannot map are handed to
 * ZipEncodingHelper instead of being replaced.
 */
class NioZipEncoding implements NameCodec
{
  private final Charset charset;

  public NioZipEncoding(Charset paramCharset)
  {
    this.charset = paramCharset;
  }

  public String decode(byte[] paramArrayOfByte) throws IOException
  {
    // REPORT makes bad bytes throw a CharacterCodingException, which is an IOException, instead of
    // decoding to replacement characters.
    return this.charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(paramArrayOfByte)).toString();
  }

  public boolean canEncode(String paramString)
  {
    CharsetEncoder localCharsetEncoder = this.charset.newEncoder();
    localCharsetEncoder.onMalformedInput(CodingErrorAction.REPORT);
    localCharsetEncoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    return localCharsetEncoder.canEncode(paramString);
  }

  public ByteBuffer encode(String paramString)
  {
    CharsetEncoder localCharsetEncoder = this.charset.newEncoder();
    localCharsetEncoder.onMalformedInput(CodingErrorAction.REPORT);
    localCharsetEncoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    CharBuffer localCharBuffer = CharBuffer.wrap(paramString);
    // Starts at one and a half bytes per char, so 10 chars get 15 bytes; the buffer is grown when
    // it runs out.
    ByteBuffer localByteBuffer = ByteBuffer.allocate(paramString.length() + (paramString.length() + 1) / 2);
    while (localCharBuffer.remaining() > 0)
    {
      CoderResult localCoderResult = localCharsetEncoder.encode(localCharBuffer, localByteBuffer, true);
      if ((localCoderResult.isUnmappable()) || (localCoderResult.isMalformed()))
      {
        // unencodable chars are written by the helper; reserve 6 bytes for each
        int j = 6 * localCoderResult.length();
        if (j > localByteBuffer.remaining())
          localByteBuffer = ZipEncodingHelper.growBuffer(localByteBuffer, localByteBuffer.position() + j);
        for (int i = 0; i < localCoderResult.length(); ++i)
        {
          ZipEncodingHelper.putChar(localByteBuffer, localCharBuffer.get());
        }
      }
      else if (localCoderResult.isOverflow())
      {
        // Output is full: the buffer is grown, with 0 passed as the requested size, and encoding
        // resumes.
        localByteBuffer = ZipEncodingHelper.growBuffer(localByteBuffer, 0);
      }
      else if (localCoderResult.isUnderflow())
      {
        // Underflow means all input is consumed; flush writes any output the encoder still holds
        // before the loop ends.
        localCharsetEncoder.flush(localByteBuffer);
        break;
      }
    }
    ((Buffer)localByteBuffer).limit(localByteBuffer.position());
    ((Buffer)localByteBuffer).rewind();
    // The returned buffer spans exactly the encoded bytes, from position 0 to the written end.
    return localByteBuffer;
  }
}
