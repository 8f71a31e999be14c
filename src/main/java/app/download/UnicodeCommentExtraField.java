/*
 * ZipEntryInfo.getExtraField creates this type for a matching record and parses that record's
 * bytes into it.
 */
package app.download;

/**
 * Extra field with a header id of 0x6375.
 *
 */
public class UnicodeCommentExtraField extends AbstractUnicodeExtraField {
    public static final ZipShort HEADER_ID = new ZipShort(0x6375);

    /**
     * Overrides only the header id; everything else is inherited.
     */
    @Override
    public ZipShort getHeaderId() {
        return HEADER_ID;
    }
}
