package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;

/** ZipUtils' DOS times and its check of an entry's flags and method. */
public class ZipUtilsTest {

	private static long dosRoundTrip(long time) {
		return ZipUtils.fromDosTime(ZipLong.getValue(ZipUtils.toDosTime(time), 0));
	}

	@Test
	public void dosTimeRoundTrip() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2015, Calendar.JUNE, 15, 12, 30, 40);
		assertEquals(calendar.getTimeInMillis(), dosRoundTrip(calendar.getTimeInMillis()));
	}

	private static ZipEntryInfo entry(int flags, boolean deflated) {
		ZipEntryInfo entry = new ZipEntryInfo("名前.txt");
		if (deflated) {
			entry.setMethod(8);
		}
		entry.setGeneralPurposeBit(GeneralPurposeFlag.parseFlags(ZipShort.getBytes(flags), 0));
		return entry;
	}

	private static void assertRejected(String feature, ZipEntryInfo entry) {
		try {
			ZipUtils.validateEntry(entry);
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
		assertRejected("compression method", entry(0x800, false));
	}
}
