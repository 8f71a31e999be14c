package app.download;

import java.io.IOException;
import java.util.Calendar;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

/**
 * Helpers for zip entry names, comments and DOS times.
 */
public abstract class ZipUtils {

    /**
     * Default DOS time used for dates before 1980.
     */
    private static final byte[] defaultDosTime =
            ZipLong.getBytes(8448L);

    /**
     * Decodes the data of the extra field if its checksum matches the given bytes.
     *
     * @param unicodeExtraField an extra field containing the checksum and the data,
     *                           or null
     * @param bytes              the raw bytes the checksum is computed over
     * @return the decoded string, or null if the field is null, the checksum
     * differs or decoding failed
     */
    private static String decodeChecked(AbstractUnicodeExtraField unicodeExtraField, byte[] bytes) {
        // The checksum is taken over the raw bytes, so the extra field only wins when it was
        // written for exactly these bytes. Any mismatch keeps the raw value.
        String s = null;
        if (unicodeExtraField != null) {
            CRC32 crc32 = new CRC32();
            crc32.update(bytes);
            if (crc32.getValue() == unicodeExtraField.getCrc()) {
                try {
                    // A decoding failure is swallowed and yields null, the same result as a
                    // missing field.
                    s = Utf8NameCodec.INSTANCE.decode(unicodeExtraField.getData());
                } catch (IOException ignore) {
                }
            }
        }
        return s;
    }

    /**
     * Check whether the ZipEntryInfo is supported and valid, throws the
     * appropriate exception if necessary.
     *
     * @throws UnsupportedZipFeatureException if there is an unsupported feature(compression/encryption)
     */
    static void validateEntry(ZipEntryInfo entry) throws UnsupportedZipFeatureException {
        // Encryption is checked first, so an encrypted entry reports ENCRYPTION even when its
        // method is also unsupported.
        if (!isUnencrypted(entry)) {
            throw new UnsupportedZipFeatureException(UnsupportedZipFeatureException.Feature.ENCRYPTION, entry);
        }

        if (!isSupportedMethod(entry)) {
            throw new UnsupportedZipFeatureException(UnsupportedZipFeatureException.Feature.COMPRESSION_METHOD, entry);
        }
    }


    /**
     * Applies the file name and comment, using the file name and comment
     * information in the extra data, if applicable.
     *
     * @param zipEntryInfo the entry to apply and modify the name and
     *                     comment to
     * @param fileName     the raw file name bytes
     * @param comment      the raw comment bytes
     */
    static void applyNameAndComment(ZipEntryInfo zipEntryInfo, byte[] fileName, byte[] comment) {
        UnicodePathExtraField pathField = (UnicodePathExtraField) zipEntryInfo.getExtraField(UnicodePathExtraField.HEADER_ID);
        String defaultFileName = zipEntryInfo.getName();
        String newFileName = decodeChecked(pathField, fileName);
        // The name is replaced only when the checked value differs from the current one.
        if (newFileName != null && !defaultFileName.equals(newFileName)) {
            zipEntryInfo.setName(newFileName);
        }

        // The comment field is looked up only for a non-empty raw comment. A null or empty comment
        // leaves the entry's comment untouched.
        if (comment != null && comment.length > 0) {
            UnicodeCommentExtraField commentField = (UnicodeCommentExtraField) zipEntryInfo.getExtraField(UnicodeCommentExtraField.HEADER_ID);
            String newComment = decodeChecked(commentField, comment);
            if (newComment != null) {
                zipEntryInfo.setComment(newComment);
            }
        }
    }

    /**
     * Converts the given value to an array of byte in DOS format.
     *
     * @param time time in ms
     * @return the array of byte
     */
    public static byte[] toDosTime(long time) {
        // Fields are read in the default time zone, so the packed value is local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        if (year < 1980) {
            // A copy is returned so callers cannot change the shared default array.
            return copyBytes(defaultDosTime);
        }

        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Packs the year offset into the top seven bits, then month, day, hour, minute and halved
        // seconds. Example: 2000-06-15 12:30:40 gives 20<<25 | 6<<21 | 15<<16 | 12<<11 | 30<<5 |
        // 20 = 684680148. An odd second loses one second.
        return ZipLong.getBytes(
                ((year - 1980) << 25 |
                        month << 21 |
                        day << 16 |
                        hour << 11 |
                        minute << 5 |
                        second >> 1));
    }

    /**
     * Copies the bytes.
     *
     * @param src byte array
     * @return copied array
     */
    static byte[] copyBytes(byte[] src) {
        byte[] copy = null;
        if (src != null) {
            copy = new byte[src.length];
            System.arraycopy(src, 0, copy, 0, copy.length);
        }
        return copy;
    }

    /**
     * Whether the compression method is supported.
     *
     * @param zipEntryInfo zipEntryInfo
     * @return whether the compression method is supported.
     */
    private static boolean isSupportedMethod(ZipEntryInfo zipEntryInfo) {
        // Only methods 0 (stored) and 8 (deflated) are accepted.
        return zipEntryInfo.getMethod() == ZipEntry.STORED || zipEntryInfo.getMethod() == ZipEntry.DEFLATED;
    }

    /**
     * Converts DOS time to Java time (number of milliseconds since
     * epoch)
     */
    public static long fromDosTime(long dosTime) {
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, (int) ((dosTime >> 25) & 0x7f) + 1980);

        // DOS months start at 1, Calendar months at 0.
        int month = (int) ((dosTime >> 21) & 0x0f) - 1;
        cal.set(Calendar.MONTH, month);

        int day = (int) (dosTime >> 16) & 0x1f;
        cal.set(Calendar.DAY_OF_MONTH, day);

        int hour = (int) (dosTime >> 11) & 0x1f;
        cal.set(Calendar.HOUR_OF_DAY, hour);

        int minute = (int) (dosTime >> 5) & 0x3f;
        cal.set(Calendar.MINUTE, minute);

        // Seconds are stored halved, so shifting left one bit restores even seconds from 0 to 62.
        int second = (int) (dosTime << 1) & 0x3e;
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime().getTime();
    }

    private static boolean isUnencrypted(ZipEntryInfo zipEntryInfo) {
        return !zipEntryInfo.getGeneralPurposeBit().isEncrypted();
    }
}
