/*
 * A SQLiteOpenHelper with a lazily created singleton for download.db and thin query, delete and
 * insert helpers. The helpers build an equality WHERE clause from a column name. Subclasses such
 * as AppDatabase reuse it with their own file name and CREATE statements. onCreate runs those
 * statements in order the first time the file is created.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download records' database, table downloaddb. The database name and its CREATE statements
 * are parameters, so the same helper can hold another table. query and delete take a bare column
 * name ("code") and match it with the value as a parameter; a null column means every row.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
	static final String CREATE_DOWNLOADDB = "CREATE TABLE IF NOT EXISTS downloaddb (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " code TEXT, version INTEGER, url TEXT, downloaded_size INTEGER, total_size INTEGER, sign TEXT,"
			+ " save_path TEXT, file_name TEXT, status INTEGER, time INTEGER, title TEXT,"
			+ " support_choose_dir INTEGER, raw_file_size INTEGER)";

	/**
	 * Static fields are not shared with subclasses by getInstance, so this field only ever holds
	 * the download.db helper.
	 */
	private static DownloadDatabase instance = null;
	private final String[] createStatements;

	protected DownloadDatabase(Context context, String name, int version, String... createStatements) {
		super(context, name, null, version);
		// The varargs array is kept as passed and read later by onCreate.
		this.createStatements = createStatements;
	}

	public static synchronized DownloadDatabase getInstance(Context context) {
		// Synchronized, so concurrent first calls cannot create two helpers on the same file.
		if (instance == null)
			instance = new DownloadDatabase(context.getApplicationContext(), "download.db", 1, CREATE_DOWNLOADDB);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the file does not exist yet. Because every statement uses IF NOT
		// EXISTS, a table already present is left alone.
		for (String sql : createStatements)
			db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only schema so far
	}

	private static String where(String column) {
		// "code" becomes "code=?", and the value comes from args. The value is bound as a
		// parameter rather than placed into the SQL text.
		return column == null ? null : column + "=?";
	}

	public Cursor query(String table, String[] columns, String whereColumn, String[] args) {
		// The cursor belongs to the caller, who must close it.
		return getReadableDatabase().query(table, columns, where(whereColumn), args, null, null, null);
	}

	public int delete(String table, String whereColumn, String[] args) {
		// Returns the number of rows removed. A null column removes every row.
		return getWritableDatabase().delete(table, where(whereColumn), args);
	}

	public long insert(String table, ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return getWritableDatabase().insert(table, null, values);
	}
}
