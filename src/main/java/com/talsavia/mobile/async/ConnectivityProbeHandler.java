/*
 * Handles a request made for TokenHandler, ignoring the body and recording only whether it
 * answered.
 */
package com.talsavia.mobile.async;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Records stat 20 with result 1 on success or 10 on failure. Both paths send message 100, which
 * runs the update check.
 */
class ConnectivityProbeHandler extends AsyncHttpResponseHandler {
	final TokenHandler owner;

	ConnectivityProbeHandler(TokenHandler owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// reportStep sets statStep to 20, which asyncUpdate uses as the finish phase when called
		// with false.
		owner.service.recordStat(20, 10, 0);
		owner.service.handler.sendEmptyMessage(100);
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		// Success also leaves statStep at 20.
		owner.service.recordStat(20, 1, 0);
		owner.service.handler.sendEmptyMessage(100);
	}
}
