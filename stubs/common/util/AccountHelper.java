/*
 * Stand-in for the maker's sign-in service client (common.util.AccountHelper); the service is not
 * rebuilt. Accounts are kept on the device (preferences "accounts": name -> MD5 of the password).
 * The signed-in user lives in the app's one user store, the "user" preferences that UserPrefs and
 * ServiceFactory read: login stores "user_name" and "user_token", logout clears them. Login's outcome
 * reaches Haxe through User.resultSuccess/resultFailure, the only route the app has.
 */
package common.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.download.Md5Hash;
import app.download.UserPrefs;

import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.extension.Account;
import com.talsavia.mobile.extension.User;

import java.util.UUID;

public class AccountHelper {

	private static SharedPreferences store(String name) {
		return PtApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static synchronized void login(String userName, String password, Account.Callbak callbak) {
		String saved = userName == null ? null : store("accounts").getString(userName, null);
		if (saved != null && password != null && saved.equals(Md5Hash.md5Text(password))) {
			String token = UUID.randomUUID().toString().replace("-", "");
			store("user").edit().putString("user_name", userName).putString("user_token", token).commit();
			callbak.onResult("login:success");
			User.resultSuccess("login:success", userName, 0);
		} else {
			String err = saved == null ? "login:fail no such user" : "login:fail wrong password";
			callbak.onResult(err);
			User.resultFailure(err, userName, 1);
		}
	}

	public static synchronized void register(String userName, String password, Account.Callbak callbak) {
		SharedPreferences accounts = store("accounts");
		if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
			callbak.onResult("register:fail empty name or password");
		} else if (accounts.contains(userName)) {
			callbak.onResult("register:fail name taken");
		} else {
			accounts.edit().putString(userName, Md5Hash.md5Text(password)).commit();
			callbak.onResult("register:success");
		}
	}

	public static synchronized void logout(Context context, Account.Callbak callbak) {
		store("user").edit().remove("user_name").remove("user_token").commit();
		callbak.onResult("logout:success");
	}

	public static boolean isLoggedIn() {
		return getPreference("user_name") != null;
	}

	public static String getPreference(String key) {
		return UserPrefs.getString(key);
	}
}
