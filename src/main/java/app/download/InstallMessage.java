/*
 * Carries an install failure to the event side as two strings: the app code, then the error code
 * in decimal. code stays null and errorCode 0 when their setters are not called.
 */
package app.download;

import com.talsavia.mobile.extension.IHaxeMessage;

/**
 * An install failure for Haxe's InstallError event: the app code and the error code (13 the file
 * is missing, 20 the archive could not be unpacked).
 */
public class InstallMessage implements IHaxeMessage {
	private String code;
	private int errorCode;

	public void setCode(String code) {
		this.code = code;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String[] toHaxeMessage() {
		return new String[] { code, String.valueOf(errorCode) };
	}
}
