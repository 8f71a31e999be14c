/*
 * ZipEntryInfo.getExtraField creates this type when the header id asked for equals HEADER_ID.
 */
package app.download;

/**
 * Overrides only the header id, 0x7075; everything else is inherited.
 */
public class UnicodePathExtraField extends AbstractUnicodeExtraField {
    public static final ZipShort HEADER_ID = new ZipShort(0x7075);

    @Override
    public ZipShort getHeaderId() {
        return HEADER_ID;
    }
}
