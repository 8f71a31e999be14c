/*
 * Remembers per-path cache validators between requests. save copies Last-Modified and ETag from a
 * response into a SharedPreferences file, keyed as apiPath plus the header name. load turns
 * whatever is stored back into conditional request headers. clear removes both keys, so the next
 * request carries no condition. All three need the same prefsName and apiPath to meet the same
 * entries.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Keeps the cache headers (Last-Modified, ETag) of a response per API path in the given
 * preferences, and gives them back as the If-Modified-Since / If-None-Match headers of the next
 * request to that path, so the server can answer 304.
 */
public class HeaderCache {

	public static void save(Context ctx, String prefsName, String apiPath, Header[] headers) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(prefsName, 0).edit();
		// Header names are matched ignoring case and other headers are skipped. A header missing
		// from this response leaves the value stored earlier in place.
		for (Header h : headers) {
			if ("Last-Modified".equalsIgnoreCase(h.getName())) {
				editor.putString(apiPath + "Last-Modified", h.getValue());
			} else if ("ETag".equalsIgnoreCase(h.getName())) {
				editor.putString(apiPath + "ETag", h.getValue());
			}
		}
		// commit writes before returning, so a load right after save already sees the new values.
		editor.commit();
	}

	public static Header[] load(Context ctx, String prefsName, String apiPath) {
		SharedPreferences prefs = ctx.getSharedPreferences(prefsName, 0);
		String modified = prefs.getString(apiPath + "Last-Modified", null);
		String etag = prefs.getString(apiPath + "ETag", null);
		// Returns two, one or zero headers, never null; e.g. only a stored ETag gives just
		// If-None-Match.
		if (modified != null && etag != null) {
			return new Header[]{new BasicHeader("If-Modified-Since", modified), new BasicHeader("If-None-Match", etag)};
		} else if (modified != null) {
			return new Header[]{new BasicHeader("If-Modified-Since", modified)};
		} else if (etag != null) {
			return new Header[]{new BasicHeader("If-None-Match", etag)};
		}
		return new Header[0];
	}

	public static void clear(Context ctx, String prefsName, String apiPath) {
		ctx.getSharedPreferences(prefsName, 0).edit().remove(apiPath + "Last-Modified").remove(apiPath + "ETag").commit();
	}
}
