/*
 * Stores boolean flags in a private shared-preferences file through one shared instance.
 * getInstance and setContext record the context used for file access. When none has been set,
 * putFlag and getFlag fall back to the application object. onEvent does nothing.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsavia.mobile.PtApplication;

public class BarragePrefs implements ServerGiftService {
	private static String TAG = BarragePrefs.class.getSimpleName();
	private static Context appContext = null;
	private static BarragePrefs instance = new BarragePrefs();

	/**
	 * Each call replaces the stored context, so the most recent caller's context is the one used.
	 */
	public static BarragePrefs getInstance(Context context) {
		setContext(context);
		return instance;
	}

	public static void setContext(Context context) {
		BarragePrefs.appContext = context;
		if (instance == null) {
			instance = new BarragePrefs();
		}
	}

	@Override
	public void onEvent(String type, String extData) {
	}

	public void putFlag(String key, boolean flag) {
		if (appContext == null) {
			appContext = PtApplication.get();
		}
		SharedPreferences sp = appContext.getSharedPreferences(
				"barrage_pre", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(key, flag);
			editor.commit();
		}
	}

	/**
	 * A key that was never stored reads as false.
	 */
	public boolean getFlag(String key) {
		if (appContext == null) {
			appContext = PtApplication.get();
		}
		SharedPreferences sp = appContext.getSharedPreferences(
				"barrage_pre", Context.MODE_PRIVATE);
		if (sp != null) {
			return sp.getBoolean(key, false);
		}else{
			return false;
		}
	}

	/**
	 * The context argument is unused. This stays true until "is_first" has been stored as true
	 * through putFlag.
	 */
	public boolean isFirstLaunch(Context context) {
		return !getFlag("is_first");
	}
}
