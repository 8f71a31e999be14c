/*
 * Writes a zip archive entry by entry, either to a RandomAccessFile or to a plain OutputStream.
 * write feeds entry data through the Deflater or copies it as stored, updates the CRC, and adds
 * compressed or stored bytes to written, the archive position this class tracks. finish then
 * writes a central-directory record for each collected entry, followed by the
 * end-of-central-directory record, using written for the directory's start and size. No entry may
 * be open when finish runs, and it runs only once; close calls it first if needed.
 */
package app.download;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;

public class ZipOutput extends CountingOutputStream {
	/**
	 * Zero-filled two-byte field, used for the disk-number slots.
	 */
	private static final byte[] SHORT_ZERO = { 0, 0 };
	private static final byte[] INT_ZERO = { 0, 0, 0, 0 };

	static final byte[] CENTRAL_HEADER_SIG = ZipLong.CFH_SIG.getBytes();
	static final byte[] DATA_DESCRIPTOR_SIG = ZipLong.DD_SIG.getBytes();
	static final byte[] LOCAL_HEADER_SIG = ZipLong.LFH_SIG.getBytes();
	static final byte[] END_OF_CENTRAL_SIG = ZipLong.getBytes(101010256L);

	protected boolean finished;

	private CRC32 crc;
	/**
	 * Bytes counted so far by this class; finish uses this count to place and size the central
	 * directory.
	 */
	private long written;
	private long centralDirStart;
	private long centralDirSize;

	/**
	 * Entries collected for the central directory; finish writes one record for each of them and
	 * then clears the list.
	 */
	private List entries;
	/**
	 * Per-entry four-byte values appended to each central record; finish clears this map.
	 */
	private Map entryExtras;
	
	private NameCodec nameCodec;

	protected Deflater deflater;
	private byte[] deflateBuffer;

	
	private RandomAccessFile file;
	private OutputStream out;
	private ZipEntryInfo currentEntry;

	/**
	 * utf8Flag sets the UTF-8 bit on every entry, while utf8Names switches to UTF-8 only for names
	 * the codec cannot encode.
	 */
	private boolean utf8Flag;
	private boolean utf8Names;
	
	private String comment;
	/**
	 * Writes the version needed, then the general-purpose flags; the caller counts the two as four
	 * bytes. The version is 10, or 20 for a deflated entry going to a stream, which also sets the
	 * data-descriptor bit. The UTF-8 bit is set if either utf8Flag or utf8 is true.
	 */
	private void writeVersionFlags(int method, boolean utf8) throws IOException {
		GeneralPurposeFlag flags = new GeneralPurposeFlag();
		flags.setUtf8(utf8Flag || utf8);

		int versionNeeded = 10;
		// deflated entries written to a plain stream need version 2.0
		if (method == ZipEntry.DEFLATED && file == null) {
			versionNeeded = 20;
			flags.setDataDescriptor(true);
		}

		writeBytes(ZipShort.getBytes(versionNeeded));
		writeBytes(flags.toBytes());
	}

	/**
	 * Calls deflateChunk until the Deflater has used up its current input, so write can hand it
	 * the next block.
	 */
	private void drainDeflater() throws IOException {
		while (!deflater.needsInput())
			deflateChunk();
	}

	public void finish() throws IOException {
		if (finished) {
			throw new IOException("This archive has already been finished");
		}

		if (currentEntry != null) {
			throw new IOException("This archives contains unclosed entries.");
		}

		// The start is taken before any central record is written, so the size is the difference
		// once all records are written.
		centralDirStart = written;
		for (Iterator it = entries.iterator(); it.hasNext();) {
			ZipEntryInfo entry = (ZipEntryInfo) it.next();
			writeCentralEntry(entry);
		}

		centralDirSize = written - centralDirStart;
		writeEndOfCentralDirectory();
		// The lists are cleared only after the end record, which reads its entry count from the
		// list.
		entryExtras.clear();
		entries.clear();
		finished = true;
	}

	
	protected void writeCentralEntry(ZipEntryInfo entry) throws IOException {
		writeBytes(CENTRAL_HEADER_SIG);
		written += 4;
		// Version made by: the platform goes in the high byte and 20 in the low byte, so platform
		// 3 gives 3*256+20 = 788.
		writeBytes(ZipShort.getBytes((entry.getPlatform() << 8) | 20));
		written += 2;

		int method = entry.getMethod();

		// If the name cannot be encoded and utf8Names is set, both the UTF-8 flag and the UTF-8
		// codec are used, so the flag matches the bytes written.
		boolean canEncode = nameCodec.canEncode(entry.getName());
		writeVersionFlags(method, !canEncode && utf8Names);
		written += 4;
		writeBytes(ZipShort.getBytes(method));
		written += 2;
		writeBytes(ZipUtils.toDosTime(entry.getTime()));
		written += 4;
		writeBytes(ZipLong.getBytes(entry.getCrc()));
		writeBytes(ZipLong.getBytes(entry.getCompressedSize()));
		writeBytes(ZipLong.getBytes(entry.getSize()));
		written += 12;

		NameCodec codec = (!canEncode && utf8Names) ? Utf8NameCodec.INSTANCE : nameCodec;

		ByteBuffer name = codec.encode(entry.getName());
		writeBytes(ZipShort.getBytes(name.limit()));
		written += 2;

		byte[] extra = entry.getExtra();
		writeBytes(ZipShort.getBytes(extra.length));
		written += 2;

		String entryComment = entry.getComment();
		// A null comment is written as empty, encoded with the same codec as the name.
		ByteBuffer comment = codec.encode(entryComment == null ? "" : entryComment);
		writeBytes(ZipShort.getBytes(comment.limit()));
		written += 2;
		// This two-byte zero is the disk-number field.
		writeBytes(SHORT_ZERO);
		written += 2;
		writeBytes(ZipShort.getBytes(entry.getInternalAttributes()));
		written += 2;
		writeBytes(ZipLong.getBytes(entry.getExternalAttributes()));
		written += 4;
		// The four bytes stored for this entry fill the slot the zip format gives to the local
		// header's offset, and written assumes exactly four bytes.
		writeBytes((byte[]) entryExtras.get(entry));
		written += 4;

		// Only limit() bytes are written from each buffer's array, starting at its array offset.
		writeRange(name.array(), name.arrayOffset(), name.limit());
		written += name.limit();
		writeBytes(extra);
		written += extra.length;
		writeRange(comment.array(), comment.arrayOffset(), comment.limit());
		written += comment.limit();
	}

	protected final void writeBytes(byte[] b) throws IOException {
		writeRange(b, 0, b.length);
	}

	/**
	 * Sends bytes to the file when one is set, otherwise to the stream. It does not update
	 * written, so callers add the count themselves.
	 */
	protected final void writeRange(byte[] b, int off, int len)
			throws IOException {
		if (file != null) {
			file.write(b, off, len);
		} else {
			out.write(b, off, len);
		}
	}

	/**
	 * Writes two zero disk numbers, the entry count twice, the directory size and start recorded
	 * by finish, and then the encoded archive comment with its length.
	 */
	protected void writeEndOfCentralDirectory() throws IOException {
		writeBytes(END_OF_CENTRAL_SIG);
		writeBytes(SHORT_ZERO);
		writeBytes(SHORT_ZERO);
		byte[] num = ZipShort.getBytes(entries.size());
		writeBytes(num);
		writeBytes(num);
		writeBytes(ZipLong.getBytes(centralDirSize));
		writeBytes(ZipLong.getBytes(centralDirStart));
		ByteBuffer data = nameCodec.encode(comment);
		writeBytes(ZipShort.getBytes(data.limit()));
		writeRange(data.array(), data.arrayOffset(), data.limit());
	}

	@Override
	public void close() throws IOException {
		// Finishing first writes the directory and the end record before the targets close.
		if (!finished) {
			finish();
		}

		if (file != null)
			file.close();

		if (out != null) {
			out.close();
		}
	}

	@Override
	public void flush() throws IOException {
		if (out != null)
			out.flush();
	}

	/**
	 * Compressed bytes are written at once and added to written; a zero-length result writes
	 * nothing.
	 */
	protected final void deflateChunk() throws IOException {
		int len = deflater.deflate(deflateBuffer, 0, deflateBuffer.length);
		if (len > 0) {
			writeRange(deflateBuffer, 0, len);
			written += len;
		}
	}

	@Override
	public void write(byte[] b, int offset, int length) throws IOException {
		ZipUtils.validateEntry(currentEntry);

		if (currentEntry.getMethod() == ZipEntry.DEFLATED) {
			if (length > 0 && !deflater.finished()) {
				// Input goes to the Deflater in blocks of at most 8192 bytes, each fully drained
				// before the next. For example, 20000 bytes go as 8192, 8192 and 3616.
				if (length <= 8192) {
					deflater.setInput(b, offset, length);
					drainDeflater();
				} else {
					int fullblocks = length / 8192;
					for (int i = 0; i < fullblocks; i++) {
						deflater.setInput(b, i * 8192 + offset, 8192);
						drainDeflater();
					}
					int done = fullblocks * 8192;
					if (done < length) {
						deflater.setInput(b, done
								+ offset, length - done);
						drainDeflater();
					}
				}
			}
		} else {
			// Stored entries are copied unchanged and counted in written directly.
			writeRange(b, offset, length);
			written += length;
		}
		// The CRC and addCount both cover the uncompressed bytes in either branch.
		crc.update(b, offset, length);
		addCount(length);
	}
}
