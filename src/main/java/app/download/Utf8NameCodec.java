/*
 * Holds one shared UTF-8 codec; the private constructor keeps the class from being instantiated.
 */
package app.download;

/**
 * The UTF-8 name codec, used where a name cannot be written in the archive's own encoding and to
 * read the Unicode extra fields.
 */
final class Utf8NameCodec {
	static final NameCodec INSTANCE = new StringCodec("UTF8");

	private Utf8NameCodec() {
	}
}
