/*
 * Serializes installs: addTask queues each task on one worker thread, so a task for a code sees
 * the apptb row the previous task wrote. install first clears an earlier record and its files,
 * then unzips, records the data files and hands the apk on. Any exception along that path becomes
 * one error report and one error event.
 */
package app.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.IEventDispatcher;
import com.talsavia.mobile.service.AppService;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Installs .ptk archives one at a time on its own thread. A .ptk is a zip holding the game's
 * "<code>.apk" and its data files; the data files are unpacked into the task's install dir keeping
 * their paths and recorded in apptb, then the apk is handed to AppInstaller.install. Events carry
 * {code, version}: RemovingPtk/UninstallPTK while an earlier install of the code is removed,
 * UnzipingPtk, InstallPTK and SyncApps; a failure sends InstallError with code 20.
 */
public class InstallTaskManager {
	private static final String TAG = InstallTaskManager.class.getSimpleName();
	private static InstallTaskManager instance = null;
	/**
	 * One worker for the shared instance, so queued tasks run one after another in the order they
	 * were added.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * synchronized so two callers racing on first use still share one instance and one worker
	 * thread.
	 */
	public static synchronized InstallTaskManager getInstance() {
		if (instance == null) {
			instance = new InstallTaskManager();
		}
		return instance;
	}

	/**
	 * Returns at once. The work and its events happen later on the worker thread, and a failure
	 * reaches no caller, only the error event.
	 */
	public void addTask(final InstallTask task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				install(task);
			}
		});
	}

	private void install(InstallTask task) {
		String code = task.getCode();
		int version = task.getVersion();
		String[] message = new String[] { code, String.valueOf(version) };
		HallDebugLog.debug(TAG + " install " + task.getPath() + " into " + task.getInstallDir());
		try {
			AppDatabase db = AppDatabase.getInstance(PtApplication.getInstance());
			// Looks for an earlier install of the same code. A row means its recorded data files
			// are deleted before the new archive is unpacked, so old-version files do not stay
			// behind.
			Cursor cursor = db.query("apptb", null, "code", new String[] { code });
			if (cursor.moveToNext()) {
				dispatch(BaseExtension.EventType.RemovingPtk, message);
				String oldFiles = cursor.getString(cursor.getColumnIndex("data_file_path"));
				if (oldFiles != null) {
					// data_file_path holds the comma-joined list that this method writes further
					// down, so splitting on commas gives back the paths.
					for (String path : oldFiles.split(",")) {
						new File(path).delete();
					}
				}
				// The old row is removed before the new one is inserted, so this path leaves at
				// most one row per code.
				db.delete("apptb", "code", new String[] { code });
				dispatch(BaseExtension.EventType.UninstallPTK, message);
			}
			cursor.close();

			dispatch(BaseExtension.EventType.UnzipingPtk, message);
			// Throws on an unreadable archive or on an entry that resolves outside installDir; the
			// catch below then sends error 20.
			List<File> files = ZipExtractor.unzip(new File(task.getPath()), task.getInstallDir());
			File apk = null;
			StringBuilder dataFiles = new StringBuilder();
			// The last file whose name ends in .apk becomes the apk, and every other file is
			// joined with commas; e.g. a/b.dat and a/c.dat give "a/b.dat,a/c.dat".
			for (File file : files) {
				if (file.getName().endsWith(".apk")) {
					apk = file;
				} else {
					if (dataFiles.length() > 0) {
						dataFiles.append(',');
					}
					dataFiles.append(file.getPath());
				}
			}

			ContentValues values = new ContentValues();
			values.put("code", code);
			values.put("version", version);
			// The size is taken from the archive path, not from the unpacked files.
			values.put("app_size", AppPathUtil.getFileSize(task.getPath()));
			values.put("data_file_path", dataFiles.toString());
			values.put("app_installed", 1);
			db.insert("apptb", values);
			dispatch(BaseExtension.EventType.InstallPTK, message);
			dispatch(BaseExtension.EventType.SyncApps, message);

			// With no apk in the archive, the data files are still recorded and the events still
			// sent; only the package install is skipped.
			if (apk != null) {
				// named like a downloaded apk, <code>!!<version>.apk, which AppInstaller reads back
				File named = new File(apk.getParentFile(), code + "!!" + version + ".apk");
				apk.renameTo(named);
				AppInstaller.install(named.getPath(), 0);
			}
		} catch (Exception e) {
			// Every failure, whether from the database, the unzip or the install call, is reported
			// with the same error 20 and message unziperror.
			e.printStackTrace();
			StatReporter.reportError(code, version, 20, "unziperror");
			InstallMessage installMessage = new InstallMessage();
			installMessage.setCode(code);
			installMessage.setErrorCode(20);
			AppInstaller.dispatchInstallError(installMessage);
		}
	}

	/**
	 * Events are dropped when no dispatcher is registered, so install behaves the same with or
	 * without a listener.
	 */
	private static void dispatch(BaseExtension.EventType event, String[] message) {
		IEventDispatcher dispatcher = AppService.getEventDispatcher();
		if (dispatcher != null) {
			dispatcher.dispatchEvent(event.getName(), message);
		}
	}
}
