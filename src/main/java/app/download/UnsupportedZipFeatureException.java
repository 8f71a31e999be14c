package app.download;

import java.util.zip.ZipException;

/**
 * Exception thrown when attempting to read or write data for a zip
 * entry that uses zip features not supported by this library.
 *
 */
public class UnsupportedZipFeatureException extends ZipException {
    /**
     * The entry that couldn't be handled
     */
    private final ZipEntryInfo entry;

    /**
     * The feature that wasn't supported
     */
    private final Feature reason;

    /**
     * Creates an exception.
     *
     * @param reason the feature that is not supported
     * @param entry the entry using the feature
     */
    public UnsupportedZipFeatureException(final Feature reason, final ZipEntryInfo entry) {
        // entry must not be null, because its name goes into the message, as in "unsupported
        // feature encryption used in entry a.txt".
        super("unsupported feature " + reason + " used in entry "
              + entry.getName());
        this.reason = reason;
        this.entry = entry;
    }

    /**
     * Fixed set of features: the private constructor allows no others, and toString supplies the
     * text used in the message.
     */
    public static class Feature {
        public static final Feature ENCRYPTION = new Feature("encryption");
        public static final Feature COMPRESSION_METHOD = new Feature("compression method");
        public static final Feature DATA_DESCRIPTOR = new Feature("data descriptor");

        private final String description;

        private Feature(String description) {
            this.description = description;
        }

        public String toString() {
            return description;
        }
    }
}
