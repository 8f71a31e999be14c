/*
 * Shadows the inherited name with its own field so setName can rename an entry, and reports fixed
 * zero values for platform and attributes. getExtraField walks the raw extra bytes as records of a
 * two-byte id, a two-byte length and that many data bytes. It then builds the field type that
 * matches the id.
 */
package app.download;

import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * An archive entry as the zip code reads and writes it: java.util.zip's entry plus a renamable
 * name, the general purpose flags and lookup of its extra fields.
 */
public class ZipEntryInfo extends ZipEntry {
	/** Entries are made on (and written as) the FAT platform. */
	private static final int PLATFORM_FAT = 0;

	private String name;
	private GeneralPurposeFlag generalPurposeBit = new GeneralPurposeFlag();

	public ZipEntryInfo(String name) {
		super(name);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPlatform() {
		return PLATFORM_FAT;
	}

	public int getInternalAttributes() {
		return 0;
	}

	public long getExternalAttributes() {
		return 0;
	}

	public GeneralPurposeFlag getGeneralPurposeBit() {
		return generalPurposeBit;
	}

	public void setGeneralPurposeBit(GeneralPurposeFlag generalPurposeBit) {
		this.generalPurposeBit = generalPurposeBit;
	}

	/**
	 * Finds the extra field with the given header id in the entry's extra data (records of id,
	 * length and data), or null when there is none or it does not parse.
	 */
	public ExtraField getExtraField(ZipShort headerId) {
		byte[] extra = getExtra();
		int offset = 0;
		// Each record needs four bytes for its id and length, so a truncated tail ends the search
		// with null.
		while (extra != null && offset + 4 <= extra.length) {
			int length = ZipShort.getValue(extra, offset + 2);
			// A matching id whose length runs past the array is stepped over like any other
			// record, which ends the loop. e.g. records with id 0x7075 and length 3, then 0x6375
			// and length 2, start at offsets 0 and 7.
			if (ZipShort.getValue(extra, offset) == headerId.getValue() && offset + 4 + length <= extra.length) {
				ExtraField field = newExtraField(headerId);
				try {
					field.parseFromLocalFileData(extra, offset + 4, length);
					return field;
				} catch (ZipException e) {
					return null;
				}
			}
			offset += 4 + length;
		}
		return null;
	}

	private static ExtraField newExtraField(ZipShort headerId) {
		if (UnicodePathExtraField.HEADER_ID.equals(headerId)) {
			return new UnicodePathExtraField();
		}
		if (UnicodeCommentExtraField.HEADER_ID.equals(headerId)) {
			return new UnicodeCommentExtraField();
		}
		// Any other id gets a generic field that carries the id.
		MutableExtraField field = new MutableExtraField();
		field.setHeaderId(headerId);
		return field;
	}
}
