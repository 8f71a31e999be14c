/*
 * Runs HTTP GETs on one AsyncHttpClient held by a process-wide singleton and turns the handler's
 * success and failure callbacks into BaseRequester calls.
 */
package com.talsavia.mobile.extension;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;

/**
 * Plain asynchronous GETs over the project's AsyncHttpClient, answered through a BaseRequester.
 */
public class HttpManager {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and all callers
	 * share the one client.
	 */
	private static HttpManager instance = new HttpManager();
	private final AsyncHttpClient client = new AsyncHttpClient();

	public static HttpManager getInstance() {
		return instance;
	}

	public void get(String url, final BaseRequester requester) {
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body becomes an empty string, so onSucceed always gets a non-null body.
				requester.onSucceed(new StatusResult(statusCode, responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The Throwable is not passed on, so requesters see only the status and the
				// decoded body, which is empty when there was none.
				requester.onFailed(statusCode, responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8));
			}
		});
	}
}
