/*
 * Shares one AsyncHttpClient, configured once at class load, among all callers of getClient.
 */
package com.talsavia.mobile.model;

import com.loopj.android.http.AsyncHttpClient;

import java.util.concurrent.Executors;

public class HttpClientHolder {

	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(10 * 1000);// ms
		// Up to three retries, with three seconds between them.
		client.setMaxRetriesAndTimeout(3, 3 * 1000);
		// At most three requests run at once; any others wait in the fixed pool's queue.
		client.setThreadPool(Executors.newFixedThreadPool(3));
	}

	public synchronized static AsyncHttpClient getClient() {
		if (null != client) {
			return client;
		} else {
			client = new AsyncHttpClient();
		}
		return client;
	}
}
