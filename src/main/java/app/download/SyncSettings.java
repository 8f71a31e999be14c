/*
 * Stores a response's Last-Modified and ETag through HeaderCache.save, keyed by the same prefsName
 * and apiPath.
 */
package app.download;

import android.content.Context;

import org.apache.http.Header;

/**
 * The mapping step's name for HeaderCache.save.
 */
public class SyncSettings {
	public static void saveHeaders(Context ctx, String prefsName, String apiPath, Header[] headers) {
		HeaderCache.save(ctx, prefsName, apiPath, headers);
	}
}
