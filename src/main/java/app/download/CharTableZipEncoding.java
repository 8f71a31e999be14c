/*
 * Maps between Java chars and single bytes for file names. Bytes 0 to 127 stand for the same ASCII
 * char, and table entry i stands for byte 0x80 + i. The constructor builds a list of entries
 * sorted by char, which findEntry binary-searches when encoding. Decoding indexes the table array
 * directly. encode writes one byte for each mappable char, hands any other char to
 * ZipEncodingHelper.putChar, and grows the buffer through the helper when space runs short.
 */
package app.download;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CharTableZipEncoding
  implements NameCodec
{
  private final char[] table;
  private final List entries;

  public CharTableZipEncoding(char[] table)
  {
    this.table = table.clone();
    ArrayList list = new ArrayList(this.table.length);
    // b starts at 127, so the first pre-increment wraps it to -128 (0x80); entry i therefore gets
    // byte 0x80 + i, e.g. table[1] gets 0x81.
    byte b = 127;
    for (int i = 0; i < this.table.length; ++i)
      list.add(new TableEntry(++b, this.table[i]));
    // Sorting by decoded char is what lets findEntry use binary search; the table array itself
    // stays in byte order for decodeByte.
    Collections.sort(list);
    this.entries = Collections.unmodifiableList(list);
  }

  /**
   * Binary search over entries by char; returns null when the char has no table entry.
   */
  private TableEntry findEntry(char c)
  {
    int i = 0;
    int j = this.entries.size();
    while (j > i)
    {
      int k = i + (j - i) / 2;
      TableEntry entry = (TableEntry)this.entries.get(k);
      if (entry.decoded == c)
        return entry;
      if (entry.decoded < c)
        i = k + 1;
      else
        j = k;
    }
    if (i >= this.entries.size())
      return null;
    TableEntry entry = (TableEntry)this.entries.get(i);
    return (entry.decoded == c) ? entry : null;
  }

  public char decodeByte(byte b)
  {
    // A negative byte is 0x80 or above, and adding 128 gives its table index, so (byte)0x81, which
    // is -127, reads table[1].
    return (b >= 0) ? (char)b : this.table[(128 + b)];
  }

  public String decode(byte[] data) throws IOException
  {
    char[] chars = new char[data.length];
    for (int i = 0; i < data.length; ++i)
      chars[i] = decodeByte(data[i]);
    return new String(chars);
  }

  public boolean canEncodeChar(char c)
  {
    return ((c >= 0) && (c < 128)) ? true : (findEntry(c) != null);
  }

  public boolean canEncode(String name)
  {
    for (int i = 0; i < name.length(); ++i)
      if (!canEncodeChar(name.charAt(i)))
        return false;
    return true;
  }

  public boolean encodeChar(ByteBuffer buffer, char c)
  {
    if ((c >= 0) && (c < 128))
    {
      buffer.put((byte)c);
    }
    else
    {
      TableEntry entry = findEntry(c);
      if (entry == null)
        return false;
      buffer.put(entry.encoded);
    }
    return true;
  }

  public ByteBuffer encode(String name)
  {
    // Starts with one byte per char plus slack; the loop still checks for room before each char.
    ByteBuffer buffer = ByteBuffer.allocate(name.length() + 6 + (name.length() + 1) / 2);
    for (int i = 0; i < name.length(); ++i)
    {
      char c = name.charAt(i);
      int remaining = buffer.remaining();
      // Six free bytes are ensured before every char, the room this code allows for one char,
      // including one written by ZipEncodingHelper.putChar.
      int needed = 6;
      if (needed > remaining)
        buffer = ZipEncodingHelper.growBuffer(buffer, buffer.position() + needed);
      if (!(encodeChar(buffer, c)))
        ZipEncodingHelper.putChar(buffer, c);
    }
    ((Buffer)buffer).limit(buffer.position());
    ((Buffer)buffer).rewind();
    return buffer;
  }

  private static final class TableEntry
    implements Comparable
  {
    public final char decoded;
    public final byte encoded;

    TableEntry(byte b, char c)
    {
      this.encoded = b;
      this.decoded = c;
    }

    public int compareTo(Object other)
    {
      TableEntry entry = (TableEntry)other;
      // Chars range from 0 to 65535, so their difference fits an int and its sign orders entries
      // by decoded char.
      return (this.decoded - entry.decoded);
    }

    public String toString()
    {
      return new StringBuffer().append("0x").append(Integer.toHexString(0xFFFF & this.decoded)).append("->0x").append(Integer.toHexString(this.encoded & 0xFF)).toString();
    }
  }
}
