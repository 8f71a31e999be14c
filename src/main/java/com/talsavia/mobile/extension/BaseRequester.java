/*
 * Subclasses supply both handlers, and HttpManager.get calls one of them with a body already
 * decoded as UTF-8 text.
 */
package com.talsavia.mobile.extension;

/**
 * Receives the outcome of an HttpManager request on the thread that started it: onSucceed for a
 * 2xx answer, onFailed with the status (0 when there was no answer) and the body otherwise.
 */
public abstract class BaseRequester {
	protected abstract void onSucceed(StatusResult result);

	protected abstract void onFailed(int code, String response);
}
