/*
 * Persists DownloadItem rows in downloaddb through the DownloadDatabase singleton, with toValues
 * as the single mapping from item fields to columns. The writers are synchronized on the class, so
 * saves, updates, removes and inserts made through this class never interleave; the two readers
 * are not synchronized. Every lookup fills the KEY selection with key(), so code and version must
 * be passed in that order.
 */
package app.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talsavia.mobile.PtApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the downloaddb rows. A row is keyed by code and version.
 */
public class DownloadRecords {
	private static final String TABLE = "downloaddb";
	/**
	 * The two placeholders are filled in order by key(): code first, then version as a decimal
	 * string.
	 */
	private static final String KEY = "code=? AND version=?";

	private static DownloadDatabase db() {
		return DownloadDatabase.getInstance(PtApplication.getInstance());
	}

	private static String[] key(String code, int version) {
		return new String[]{code, String.valueOf(version)};
	}

	/**
	 * Writes the same thirteen columns that DownloadItem.fromCursor reads, so a save followed by a
	 * read returns every field except source and speed.
	 */
	private static ContentValues toValues(DownloadItem item) {
		ContentValues values = new ContentValues();
		values.put("code", item.getCode());
		values.put("version", item.getVersion());
		values.put("url", item.getUrl());
		values.put("downloaded_size", item.getDownloadedSize());
		values.put("total_size", item.getTotalSize());
		values.put("sign", item.getSign());
		values.put("save_path", item.getSavePath());
		values.put("file_name", item.getFileName());
		values.put("status", item.getStatus());
		values.put("time", item.getTimestamp());
		values.put("title", item.getTitle());
		values.put("support_choose_dir", item.getSupportChooseDir());
		values.put("raw_file_size", item.getRawFileSize());
		return values;
	}

	/**
	 * Writes every column of the item's row, inserting the row when there is none.
	 */
	public static synchronized void saveRecord(DownloadItem item) {
		SQLiteDatabase database = db().getWritableDatabase();
		ContentValues values = toValues(item);
		if (database.update(TABLE, values, KEY, key(item.getCode(), item.getVersion())) == 0)
			database.insert(TABLE, null, values);
	}

	/**
	 * Unlike saveRecord, nothing is written when the row does not exist yet.
	 */
	public static synchronized void updateRecord(DownloadItem item) {
		db().getWritableDatabase().update(TABLE, toValues(item), KEY, key(item.getCode(), item.getVersion()));
	}

	public static synchronized int removeRecord(String code, int version) {
		// Returns the number of rows deleted, which is 0 when no row has this code and version.
		return db().getWritableDatabase().delete(TABLE, KEY, key(code, version));
	}

	public static synchronized void insertRecord(ContentValues values) {
		db().insert(TABLE, values);
	}

	/**
	 * The file that the downloader wrote for this row, or null when there is no row.
	 */
	public static String getFilePath(String code, int version) {
		String path = null;
		// Only the first matching row is used; the path is built by FileStorage.getFilePath from
		// the save_path and file_name columns.
		Cursor cursor = db().getReadableDatabase().query(TABLE, null, KEY, key(code, version), null, null, null);
		if (cursor.moveToNext())
			path = FileStorage.getFilePath(cursor.getString(cursor.getColumnIndex("save_path")),
					cursor.getString(cursor.getColumnIndex("file_name")));
		cursor.close();
		return path;
	}

	/**
	 * Returns an empty list, never null, when the table has no rows.
	 */
	public static List<DownloadItem> getAllItems() {
		List<DownloadItem> items = new ArrayList<DownloadItem>();
		Cursor cursor = db().query(TABLE, null, null, null);
		while (cursor.moveToNext())
			items.add(DownloadItem.fromCursor(cursor));
		cursor.close();
		return items;
	}
}
