/*
 * Reads one string from the "user" preferences through the application context, and returns null
 * when the key was never written.
 */
package app.download;

import android.content.Context;

import com.talsavia.mobile.PtApplication;

/**
 * Reads the signed-in user's values ("user_name", "user_token") from the "user" preferences. It is
 * the one user store: common.util.AccountHelper writes and reads it and ServiceFactory.get reads it.
 */
public class UserPrefs {

	public static String getString(String key) {
		return PtApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getString(key, null);
	}
}
