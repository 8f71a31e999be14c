package app.download;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Single-byte encoding: bytes 0 to 127 are ASCII, and table[i] gives the char for byte 0x80 + i.
 * Decoding every high byte needs a table of 128 entries.
 */
class CharTableZipEncoding
  implements NameCodec
{
  private final char[] table;
  private final List entries;

  public CharTableZipEncoding(char[] paramArrayOfChar)
  {
    // Cloned so later changes to the caller's array cannot alter the mapping.
    this.table = paramArrayOfChar.clone();
    ArrayList localArrayList = new ArrayList(this.table.length);
    // ++b wraps from 127 to -128, so entry i gets byte 0x80 + i; entry 0 is 0x80 and entry 127 is
    // 0xFF.
    byte b = 127;
    for (int i = 0; i < this.table.length; ++i)
      localArrayList.add(new TableEntry(++b, this.table[i]));
    // Sorted by char so findEntry can binary search.
    Collections.sort(localArrayList);
    this.entries = Collections.unmodifiableList(localArrayList);
  }

  /**
   * Binary search over the half-open range [i, j); returns null when the char has no entry.
   */
  private TableEntry findEntry(char paramChar)
  {
    int i = 0;
    int j = this.entries.size();
    while (j > i)
    {
      int k = i + (j - i) / 2;
      TableEntry localTableEntry = (TableEntry)this.entries.get(k);
      if (localTableEntry.decoded == paramChar)
        return localTableEntry;
      if (localTableEntry.decoded < paramChar)
        i = k + 1;
      else
        j = k;
    }
    if (i >= this.entries.size())
      return null;
    TableEntry localTableEntry = (TableEntry)this.entries.get(i);
    return (localTableEntry.decoded == paramChar) ? localTableEntry : null;
  }

  public char decodeByte(byte paramByte)
  {
    // Negative bytes index the table: -128 maps to table[0] and -1 to table[127].
    return (paramByte >= 0) ? (char)paramByte : this.table[(128 + paramByte)];
  }

  public String decode(byte[] paramArrayOfByte) throws IOException
  {
    char[] arrayOfChar = new char[paramArrayOfByte.length];
    for (int i = 0; i < paramArrayOfByte.length; ++i)
      arrayOfChar[i] = decodeByte(paramArrayOfByte[i]);
    return new String(arrayOfChar);
  }

  public boolean canEncodeChar(char paramChar)
  {
    // ASCII chars always encode as themselves; other chars encode only if the table holds them.
    return ((paramChar >= 0) && (paramChar < 128)) ? true : (findEntry(paramChar) != null);
  }

  public boolean canEncode(String paramString)
  {
    for (int i = 0; i < paramString.length(); ++i)
      if (!canEncodeChar(paramString.charAt(i)))
        return false;
    return true;
  }

  public boolean encodeChar(ByteBuffer paramByteBuffer, char paramChar)
  {
    if ((paramChar >= 0) && (paramChar < 128))
    {
      paramByteBuffer.put((byte)paramChar);
    }
    else
    {
      TableEntry localTableEntry = findEntry(paramChar);
      if (localTableEntry == null)
        return false;
      paramByteBuffer.put(localTableEntry.encoded);
    }
    return true;
  }

  public ByteBuffer encode(String paramString)
  {
    // Length plus half again plus 6, so 10 chars get 21 bytes.
    ByteBuffer localByteBuffer = ByteBuffer.allocate(paramString.length() + 6 + (paramString.length() + 1) / 2);
    for (int i = 0; i < paramString.length(); ++i)
    {
      char c = paramString.charAt(i);
      int j = localByteBuffer.remaining();
      // At least 6 free bytes are ensured before each char, the same reserve per unencodable char
      // as NioZipEncoding.
      int k = 6;
      if (k > j)
        localByteBuffer = ZipEncodingHelper.growBuffer(localByteBuffer, localByteBuffer.position() + k);
      // Chars outside ASCII and the table are written by ZipEncodingHelper.putChar instead.
      if (!(encodeChar(localByteBuffer, c)))
        ZipEncodingHelper.putChar(localByteBuffer, c);
    }
    ((Buffer)localByteBuffer).limit(localByteBuffer.position());
    ((Buffer)localByteBuffer).rewind();
    return localByteBuffer;
  }

  private static final class TableEntry
    implements Comparable
  {
    public final char decoded;
    public final byte encoded;

    TableEntry(byte paramByte, char paramChar)
    {
      this.encoded = paramByte;
      this.decoded = paramChar;
    }

    public int compareTo(Object paramObject)
    {
      TableEntry localTableEntry = (TableEntry)paramObject;
      // Both chars lie in 0 to 65535, so the difference cannot overflow int.
      return (this.decoded - localTableEntry.decoded);
    }

    public String toString()
    {
      // Prints the pair as hex, such as 0xe9->0x82; the 0xFF mask stops a negative byte from
      // printing as ffffff82.
      return new StringBuffer().append("0x").append(Integer.toHexString(0xFFFF & this.decoded)).append("->0x").append(Integer.toHexString(this.encoded & 0xFF)).toString();
    }
  }
}
