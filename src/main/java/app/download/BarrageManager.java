/*
 * Exposes the barrage switch as an int for callers. The value is stored as a boolean flag under
 * one key in the app-wide BarragePrefs instance, which is reached through the application context.
 */
package app.download;

import com.talsavia.mobile.PtApplication;

/**
 * The barrage (danmaku) switch, kept as a flag in BarragePrefs: 1 on, 0 off (off until set).
 */
public class BarrageManager {
	private static final String KEY = "barrage_status";

	public static int getStatus() {
		// true maps to 1 and false to 0.
		return BarragePrefs.getInstance(PtApplication.getAppContext()).getFlag(KEY) ? 1 : 0;
	}

	public static void setStatus(boolean status) {
		BarragePrefs.getInstance(PtApplication.getAppContext()).putFlag(KEY, status);
	}
}
