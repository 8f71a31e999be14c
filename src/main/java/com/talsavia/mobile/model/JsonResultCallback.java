/*
 * Receives a parsed JSON object; implementations may throw JSONException back to the caller.
 */
package com.talsavia.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonResultCallback {
	public void onResult(JSONObject json) throws JSONException;
}
