package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The installed ptk apps, table apptb: one row per code with its version, size, the data files it
 * unpacked (comma separated) and whether it is installed. The where argument of query and delete
 * is a bare column name matched against the single value in args, or null for every row.
 */
public class AppDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "ptapps.db";
	private static final int DB_VERSION = 1;
	private static AppDatabase instance = null;

	private AppDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized AppDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new AppDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS apptb (code TEXT, version INTEGER, app_size INTEGER,"
				+ " data_file_path TEXT, app_installed INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(String table, String[] columns, String whereColumn, String[] args) {
		return getReadableDatabase().query(table, columns, whereColumn == null ? null : whereColumn + "=?", args,
				null, null, null);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int delete(String table, String whereColumn, String[] args) {
		return getWritableDatabase().delete(table, whereColumn == null ? null : whereColumn + "=?", args);
	}
}
