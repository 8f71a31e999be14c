/*
 * Unit tests for the download package's zip helpers and string utilities. They check that a local
 * time survives conversion to the DOS format and back, and which entry flags and methods
 * validateEntry accepts and with what message it rejects the rest. They also check that
 * ZipOutput's central directory and end record carry the expected signature, flags and offset,
 * that both ciphers decrypt what they encrypt, and that splitPath treats its separator as plain
 * text.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;

/**
 * ZipUtils' DOS times and its check of an entry's flags and method, the records ZipOutput writes,
 * and the download package's string helpers (ciphers, path splitting).
 */
public class ZipUtilsTest {

	private static long dosRoundTrip(long time) {
		return ZipUtils.fromDosTime(ZipLong.getValue(ZipUtils.toDosTime(time), 0));
	}

	@Test
	public void dosTimeRoundTrip() {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes the milliseconds. The DOS format keeps seconds only in steps of two and no
		// milliseconds, so only an even second with zero milliseconds, like the 40 used here, can
		// round-trip exactly.
		calendar.clear();
		calendar.set(2015, Calendar.JUNE, 15, 12, 30, 40);
		assertEquals(calendar.getTimeInMillis(), dosRoundTrip(calendar.getTimeInMillis()));
	}

	private static ZipEntryInfo entry(int flags, boolean deflated) {
		// The rejection messages quote this non-ASCII name, so the expected text in assertRejected
		// must match it.
		ZipEntryInfo entry = new ZipEntryInfo("名前.txt");
		if (deflated) {
			// Method 8 is deflate in the zip format. Otherwise ZipEntryInfo's default method is
			// left, which entryChecks expects validateEntry to reject.
			entry.setMethod(8);
		}
		// The flag value is written as two bytes and parsed back, so the entry carries exactly the
		// bits in flags.
		entry.setGeneralPurposeBit(GeneralPurposeFlag.parseFlags(ZipShort.getBytes(flags), 0));
		return entry;
	}

	private static void assertRejected(String feature, ZipEntryInfo entry) {
		try {
			ZipUtils.validateEntry(entry);
			// Reached only when validateEntry returns normally.
			fail("accepted");
		} catch (UnsupportedZipFeatureException e) {
			assertEquals("unsupported feature " + feature + " used in entry 名前.txt", e.getMessage());
		}
	}

	@Test
	public void entryChecks() throws Exception {
		// 0x800 marks UTF-8 names and 0x8 a data descriptor: both are readable
		ZipUtils.validateEntry(entry(0x800 | 0x8, true));
		// 0x1 is the encryption bit, checked before the method
		assertRejected("encryption", entry(0x1, false));
		// With readable flags, the method decides, and the default method is rejected as a
		// compression method.
		assertRejected("compression method", entry(0x800, false));
		// the flag word keeps the standard bits both ways
		GeneralPurposeFlag utf8 = entry(0x800, true).getGeneralPurposeBit();
		assertFalse(utf8.isEncrypted());
		assertFalse(utf8.hasDataDescriptor());
		assertTrue(entry(0x1, true).getGeneralPurposeBit().isEncrypted());
		utf8.setDataDescriptor(true);
		// 0x800 | 0x8 = 0x808, so setting the descriptor bit keeps the UTF-8 bit.
		assertEquals(0x808, ZipShort.getValue(utf8.toBytes(), 0));
	}

	private static void set(ZipOutput zip, String field, Object value) throws Exception {
		Field f = ZipOutput.class.getDeclaredField(field);
		// setAccessible lets the test write private fields of ZipOutput.
		f.setAccessible(true);
		f.set(zip, value);
	}

	@Test
	public void zipOutputWritesStandardRecords() throws Exception {
		// ZipOutput has no constructor of its own: the test gives it what its entry code would
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipEntryInfo entry = new ZipEntryInfo("名前.txt");
		entry.setMethod(8);
		entry.setExtra(new byte[0]);
		ZipOutput zip = new ZipOutput();
		// nowrap true makes the deflater emit raw deflate data without a zlib header, as zip
		// entries store it.
		zip.deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		set(zip, "out", bytes);
		set(zip, "crc", new CRC32());
		set(zip, "deflateBuffer", new byte[512]);
		set(zip, "currentEntry", entry);
		zip.write(new byte[20000]);
		zip.deflater.finish();
		// finish followed by draining until finished flushes the last compressed bytes into the
		// stream.
		while (!zip.deflater.finished())
			zip.deflateChunk();
		// Only compressed data has been written so far, so this size is where the central
		// directory will start.
		int data = bytes.size();
		set(zip, "currentEntry", null);
		set(zip, "entries", new ArrayList<>(Collections.singletonList(entry)));
		set(zip, "entryExtras", new HashMap<>(Collections.singletonMap(entry, new byte[4])));
		set(zip, "nameCodec", new NioZipEncoding(StandardCharsets.US_ASCII));
		set(zip, "utf8Names", true);
		set(zip, "comment", "");
		// Writes the central directory entry and the end record after the data.
		zip.finish();
		byte[] b = bytes.toByteArray();
		// 0x02014b50 is the central directory header signature of the zip format.
		assertEquals(0x02014b50L, ZipLong.getValue(b, data));
		// a name ASCII cannot hold is flagged UTF-8 (0x800); a deflated entry to a stream has a data descriptor (0x8)
		assertEquals(0x808, ZipShort.getValue(b, data + 8));
		// the end record's directory offset counts the compressed bytes before it
		assertEquals(data, ZipLong.getValue(b, b.length - 6));
	}

	/** Stands in for the platform's old "Crypto" provider, whose seeded SHA1PRNG gives AesCrypto its key. */
	public static class SeededPrng extends SecureRandomSpi {
		private final SecureRandom random;

		public SeededPrng() throws Exception {
			// Delegates to the SUN provider's SHA1PRNG, whose output is fully determined by a seed
			// set before its first use.
			random = SecureRandom.getInstance("SHA1PRNG", "SUN");
		}

		@Override
		protected void engineSetSeed(byte[] seed) {
			random.setSeed(seed);
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			random.nextBytes(bytes);
		}

		@Override
		protected byte[] engineGenerateSeed(int n) {
			return random.generateSeed(n);
		}
	}

	@Test
	public void ciphersReadBackWhatTheyWrite() {
		// The provider is registered once per JVM, so later runs in the same JVM reuse it.
		if (Security.getProvider("Crypto") == null) {
			Security.addProvider(new Provider("Crypto", "1.0", "stand-in") {
				{
					// Maps the algorithm name to SeededPrng, which the provider creates through
					// its public no-argument constructor.
					put("SecureRandom.SHA1PRNG", SeededPrng.class.getName());
				}
			});
		}
		KeyedStringCipher keyed = new KeyedStringCipher();
		assertEquals("hello", keyed.decrypt(keyed.encrypt("hello")));
		CipherDecoder decoder = new CipherDecoder();
		// CipherDecoder is given Base64 text, with flag 0 being Base64.DEFAULT, and must return
		// that same text after decrypt.
		assertEquals("hello", decoder.decrypt(decoder.encrypt(Base64.encodeToString("hello".getBytes(), 0))));
	}

	@Test
	public void splitPathTakesTheTokenLiterally() {
		// As a regex, "." would match any character, so the expected split shows it is taken as a
		// literal dot.
		assertArrayEquals(new String[] { "a", "b" }, FileUtils.splitPath("a.b", "."));
		// A lone backslash is not a valid regex, so this case also checks that the token is taken
		// literally.
		assertArrayEquals(new String[] { "a", "b" }, FileUtils.splitPath("a\\b", "\\"));
	}
}
