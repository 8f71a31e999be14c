/*
 * Opens ptapps.db through the DownloadDatabase helper, with apptb as its only table, and keeps a
 * single instance for the whole process.
 */
package app.download;

import android.content.Context;

/**
 * The installed ptk apps, table apptb: one row per code with its version, size, the data files it
 * unpacked (comma separated) and whether it is installed. The download records' helper, over its
 * own database.
 */
public class AppDatabase extends DownloadDatabase {
	static final String CREATE_APPTB = "CREATE TABLE IF NOT EXISTS apptb (code TEXT, version INTEGER,"
			+ " app_size INTEGER, data_file_path TEXT, app_installed INTEGER)";

	private static AppDatabase instance = null;

	private AppDatabase(Context context) {
		super(context, "ptapps.db", 1, CREATE_APPTB);
	}

	/**
	 * Synchronized, so two threads calling this at once cannot each create a helper.
	 */
	public static synchronized AppDatabase getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the long-lived singleton never holds a
			// shorter-lived caller context.
			instance = new AppDatabase(context.getApplicationContext());
		}
		return instance;
	}
}
