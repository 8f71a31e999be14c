/*
 * An immutable pair, and HttpManager always passes a non-null body.
 */
package com.talsavia.mobile.extension;

/**
 * The HTTP status and body of a successful HttpManager request.
 */
public class StatusResult {
	public final int code;
	public final String body;

	public StatusResult(int code, String body) {
		this.code = code;
		this.body = body;
	}
}
