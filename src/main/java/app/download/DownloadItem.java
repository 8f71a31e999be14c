/*
 * Holds one download's fields, loaded from a downloaddb row through fromCursor and written back by
 * DownloadRecords.toValues, which uses the same column names. The paired getters (getUri,
 * getDirectory, getTotalBytes, getDownloadedBytes, getDownloadStatus, getMd5) and the triple
 * getSupportChooseDir/getSupport/getType all read one field, so a single setter changes every name
 * at once. Identity for equals and hashCode is code plus version only. source and speed are not
 * columns, so they are never read from or written to the table.
 */
package app.download;

import android.database.Cursor;

import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.extension.IHaxeMessage;

/**
 * One download record, a row of table downloaddb. The queue engine and the facade use two names
 * for several fields (url/uri, savePath/directory, size/bytes, status/downloadStatus, sign/md5);
 * each pair is one field. Status codes: 0 new, 1 queued, 2 downloading, 3 paused, 4 checking md5,
 * 5 downloaded, 11 error, 12 no space, 14 md5 mismatch, 18 ptk while the sdcard is unmounted.
 */
public class DownloadItem implements Cloneable, IHaxeMessage {
	private String code;
	private int version;
	private String url;
	private String savePath;
	private String fileName;
	private long totalSize;
	private long downloadedSize;
	private int status;
	private String sign;
	private long timestamp;
	private String title;
	private long rawFileSize;
	private int supportChooseDir;
	private String source;
	private int speed;

	/**
	 * Reads the downloaddb row of this code, or returns null when there is none.
	 */
	public static DownloadItem findByCode(String code) {
		DownloadItem item = null;
		// Only the first row the cursor yields is read, so when several versions share the code,
		// the version returned depends on the cursor's row order.
		Cursor cursor = DownloadDatabase.getInstance(PtApplication.getInstance()).query("downloaddb", null, "code", new String[]{code});
		if (cursor != null) {
			if (cursor.moveToNext())
				item = fromCursor(cursor);
			// fromCursor has already copied every value into the item, so the cursor can be closed
			// before returning.
			cursor.close();
		}
		return item;
	}

	/**
	 * Reads the row the cursor is currently on, by column name, without moving the cursor, so the
	 * caller must position it first; source and speed keep their defaults of null and 0.
	 */
	static DownloadItem fromCursor(Cursor c) {
		DownloadItem item = new DownloadItem();
		item.code = c.getString(c.getColumnIndex("code"));
		item.version = c.getInt(c.getColumnIndex("version"));
		item.url = c.getString(c.getColumnIndex("url"));
		item.downloadedSize = c.getLong(c.getColumnIndex("downloaded_size"));
		item.totalSize = c.getLong(c.getColumnIndex("total_size"));
		item.sign = c.getString(c.getColumnIndex("sign"));
		item.savePath = c.getString(c.getColumnIndex("save_path"));
		item.fileName = c.getString(c.getColumnIndex("file_name"));
		item.status = c.getInt(c.getColumnIndex("status"));
		item.timestamp = c.getLong(c.getColumnIndex("time"));
		item.title = c.getString(c.getColumnIndex("title"));
		item.supportChooseDir = c.getInt(c.getColumnIndex("support_choose_dir"));
		item.rawFileSize = c.getLong(c.getColumnIndex("raw_file_size"));
		return item;
	}

	/**
	 * Queued or downloading items can be paused.
	 */
	public boolean canPause() {
		// Paused (3), finished (5) and error states (11, 12, 14, 18) all return false.
		return status == 1 || status == 2;
	}

	/**
	 * The Downloading event and getAppsJson: code, version, status, downloaded bytes, total bytes,
	 * title.
	 */
	@Override
	public String[] toHaxeMessage() {
		// Numbers become decimal strings, and a null code or title stays null in the array.
		// Example: code "a", version 3, status 2, 500 of 2000 bytes, title "T" gives
		// {"a","3","2","500","2000","T"}.
		return new String[]{code, String.valueOf(version), String.valueOf(status),
				String.valueOf(downloadedSize), String.valueOf(totalSize), title};
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields one by one; every field is a primitive or an immutable
		// String, so later setter calls on the copy do not affect the original.
		return super.clone();
	}

	/**
	 * Items are the same download when code and version match.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadItem))
			return false;
		DownloadItem other = (DownloadItem) o;
		// Progress, status and paths are ignored, so two snapshots of the same download taken at
		// different moments compare equal.
		return version == other.version && (code == null ? other.code == null : code.equals(other.code));
	}

	@Override
	public int hashCode() {
		// String.valueOf turns a null code into "null", so hashing never throws; items that are
		// equal share code and version and therefore share a hash.
		return String.valueOf(code).hashCode() * 31 + version;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public String getUri() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDownloadUrl(String url) {
		this.url = url;
	}

	public String getSavePath() {
		return savePath;
	}

	public String getDirectory() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getTotalBytes() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public long getDownloadedBytes() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public void setDownloadedBytes(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public int getStatus() {
		return status;
	}

	public int getDownloadStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSign() {
		return sign;
	}

	public String getMd5() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getRawFileSize() {
		return rawFileSize;
	}

	public void setRawFileSize(long rawFileSize) {
		this.rawFileSize = rawFileSize;
	}

	public int getSupportChooseDir() {
		return supportChooseDir;
	}

	/**
	 * The install target handed to DownloadedReceiver: 0 installs a ptk to the sdcard.
	 */
	public int getSupport() {
		return supportChooseDir;
	}

	/**
	 * A third name for supportChooseDir, alongside getSupport.
	 */
	public int getType() {
		return supportChooseDir;
	}

	public void setSupportChooseDir(int supportChooseDir) {
		this.supportChooseDir = supportChooseDir;
	}

	public String getSource() {
		return source;
	}

	public int getSpeed() {
		return speed;
	}
}
