/*
 * An exception whose detail text sits in its own field, apart from the cause handed to super.
 */
package app.download;

/**
 * The message is kept only in detail. getMessage comes from the cause.
 */
public class IndexedAssetException extends Exception {
	private String detail = null;
	public IndexedAssetException(String msg, Throwable cause) {
		super(cause);
		detail = msg;
	}
	public String getDetail() {
		return detail;
	}
}
