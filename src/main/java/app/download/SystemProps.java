/*
 * Reads JVM file encoding and separator once, at interface initialization.
 */
package app.download;

public interface SystemProps {
	public static final String fileEncoding = System.getProperty("file.encoding");
	public static final String fileSeparator = System.getProperty("file.separator");
}
