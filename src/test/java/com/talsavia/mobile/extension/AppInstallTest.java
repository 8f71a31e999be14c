/*
 * Tests the App extension against Robolectric's package manager and mounted external storage.
 * setUp releases earlier extensions, binds AppService, creates App with the Host as its Haxe
 * listener and empties apptb, so each test sees only its own events and rows. Packages are named
 * <code>!!<version> with .apk or .ptk, and a ptk is a zip of <code>.apk plus data files. Results
 * reach Haxe as Host.calls strings of the form Event:code,version, which the tests compare in
 * order.
 */
package com.talsavia.mobile.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import app.download.AppDatabase;
import app.download.DownloadPrefs;

import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.mobile.service.AppService;
import com.talsavia.mobile.service.DownloadService;
import com.talsavia.mobilehd.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.haxe.extension.Extension;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.ApiServer;

/** The App extension's jobs: apk and ptk installs, the app list, launch and uninstall. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallTest {
	private Application app;
	private File dir;
	private File sdcard;

	@Before
	public void setUp() throws Exception {
		// releaseAll drops dispatchers left over from earlier tests, so their events cannot reach
		// this test's Host.
		BaseExtension.releaseAll();
		Host.calls.clear();
		Host.server(); // the statistics reports go to the stand-in
		app = RuntimeEnvironment.getApplication();
		// what GameActivity does for App: the extension starts and binds AppService
		Extension.mainContext = app;
		Host.bind(AppService.class);
		new App().onCreate(null);
		shadowOf(Looper.getMainLooper()).idle();
		App.addEventDispatcher(Host.haxe());
		// Storage is marked mounted; installs in mode 0 unpack under its directory, as the ptk
		// tests assert.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdcard = Environment.getExternalStorageDirectory();
		dir = new File(app.getFilesDir(), "downloads");
		dir.mkdirs();
		// the helper is a process-wide singleton: rows of earlier tests are still there
		AppDatabase.getInstance(app).delete("apptb", null, null);
	}

	private File file(File parent, String name, String content) throws Exception {
		File f = new File(parent, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	/** A .ptk as the server ships it: "<code>.apk" and data files. */
	private File ptk(String name, String... entries) throws Exception {
		// Each entry holds "bytes of " plus its own name, so an unpacked file shows which entry it
		// came from.
		File f = new File(dir, name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (String entry : entries) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(("bytes of " + entry).getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return f;
	}

	private Intent nextActivity() throws Exception {
		// The installer may start after the call returns, so this polls 250 times at 20 ms, up to
		// 5 s, and returns null if nothing starts.
		for (int i = 0; i < 250; i++) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private List<String> events() {
		// Copies the calls under the list's lock, giving a snapshot that later calls cannot
		// change.
		List<String> names = new ArrayList<String>();
		synchronized (Host.calls) {
			for (String call : Host.calls) {
				names.add(call);
			}
		}
		return names;
	}

	private void assertInstallIntent(File apk, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void installApkOpensThePackageInstaller() throws Exception {
		File apk = file(dir, "racer!!3.apk", "apk");
		// The code and version come from the name around !!; a result of 1 means the installer was
		// opened.
		assertEquals(1, App.install(apk.getPath(), 0));
		assertInstallIntent(apk, nextActivity());
	}

	@Test
	public void missingFileSendsInstallError13() throws Exception {
		// A missing file returns 0 and sends InstallError for code gone, taken from the name.
		assertEquals(0, App.install(new File(dir, "gone!!2.apk").getPath(), 0));
		assertEquals("InstallError:gone,13", Host.await("InstallError", 2000));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void ptkToSdcardUnpacksRecordsAndInstallsItsApk() throws Exception {
		File ptk = ptk("racer!!4.ptk", "racer.apk", "data/racer/level1.dat");
		App.install(ptk.getPath(), 0);
		Host.await("SyncApps", 5000);
		// The events arrive in this order: unpack, install, then the app-list sync.
		assertEquals("[UnzipingPtk:racer,4, InstallPTK:racer,4, SyncApps:racer,4]", events().toString());
		File data = new File(sdcard, "data/racer/level1.dat");
		assertEquals("bytes of data/racer/level1.dat", new String(Files.readAllBytes(data.toPath()), "UTF-8"));
		assertInstallIntent(new File(sdcard, "racer!!4.apk"), nextActivity());
		// getApps lists the code, the version, the ptk's size and 1.
		assertEquals("[[\"racer\",\"4\",\"" + ptk.length() + "\",\"1\"]]", App.getApps());
		// the row lists the data files, not the apk
		android.database.Cursor row = AppDatabase.getInstance(app).query("apptb", null, "code", new String[] { "racer" });
		assertTrue(row.moveToNext());
		assertEquals(data.getPath(), row.getString(row.getColumnIndex("data_file_path")));
		row.close();
	}

	@Test
	public void unzipByAppointReplacesAnEarlierInstall() throws Exception {
		// A row for version 3 with an old data file represents an earlier install, which the new
		// version removes first.
		File old = file(sdcard, "data/racer/old.dat", "old");
		ContentValues values = new ContentValues();
		values.put("code", "racer");
		values.put("version", 3);
		values.put("app_size", 10);
		values.put("data_file_path", old.getPath());
		values.put("app_installed", 1);
		AppDatabase.getInstance(app).insert("apptb", values);
		File chosen = new File(app.getFilesDir(), "usb");
		App.unzipByAppoint(ptk("racer!!4.ptk", "racer.apk", "data/racer/level1.dat").getPath(), chosen.getPath());
		Host.await("SyncApps", 5000);
		assertEquals("[RemovingPtk:racer,4, UninstallPTK:racer,4, UnzipingPtk:racer,4, InstallPTK:racer,4, SyncApps:racer,4]",
				events().toString());
		// The old data file is gone, and the new one is unpacked under the chosen directory rather
		// than the sdcard.
		assertFalse(old.exists());
		assertTrue(new File(chosen, "data/racer/level1.dat").exists());
		assertInstallIntent(new File(chosen, "racer!!4.apk"), nextActivity());
		assertTrue(App.getApps().startsWith("[[\"racer\",\"4\","));
	}

	@Test
	public void ptkToAChosenDirAsksHaxeForThePath() throws Exception {
		File ptk = ptk("racer!!4.ptk", "racer.apk");
		// Mode 1 leaves the directory to Haxe. SetPath carries the ptk's size and path and ends
		// with the sdcard path.
		App.install(ptk.getPath(), 1);
		String setPath = Host.await("SetPath", 2000);
		assertTrue(setPath, setPath.startsWith("SetPath:" + ptk.length() + ":" + ptk.getPath() + ","));
		assertTrue(setPath, setPath.endsWith(":" + sdcard.getPath()));
	}

	@Test
	public void ptkEntryOutsideTheDirIsRefused() throws Exception {
		File ptk = ptk("evil!!1.ptk", "evil.apk", "../escape.txt");
		// The entry ../escape.txt would land beside the sdcard folder. The install stops with
		// InstallError, writes nothing there and records no app.
		App.install(ptk.getPath(), 0);
		assertEquals("InstallError:evil,20", Host.await("InstallError", 5000));
		assertFalse(new File(sdcard.getParentFile(), "escape.txt").exists());
		assertEquals("[]", App.getApps());
	}

	@Test
	public void launchAndUninstallKnownAndUnknownPackages() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.racer";
		info.versionCode = 7;
		info.versionName = "1.7";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = info.packageName;
		main.activityInfo.name = "com.example.racer.Main";
		// The resolve info answers the launcher query for this package, which gives launch an
		// activity to start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName), main);

		assertEquals(1, App.launch("com.example.racer"));
		Intent launched = nextActivity();
		assertEquals("com.example.racer.Main", launched.getComponent().getClassName());
		// App.launch marks the start with the ptgame extra set to 1.
		assertEquals(1, launched.getIntExtra("ptgame", 0));
		assertEquals(1, App.uninstall("com.example.racer"));
		Intent delete = nextActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.racer", delete.getDataString());

		PackageInfo service = new PackageInfo();
		service.packageName = "com.example.service";
		service.applicationInfo = new ApplicationInfo();
		service.applicationInfo.packageName = service.packageName;
		shadowOf(app.getPackageManager()).installPackage(service);
		// This package has no launcher activity, so launch returns 0.
		assertEquals(0, App.launch("com.example.service")); // no launcher activity

		assertEquals(0, App.launch("com.example.none"));
		assertEquals(0, App.uninstall("com.example.none"));
		// None of the failed calls queued an activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void downloadedPtkReachesTheInstaller() throws Exception {
		// the Download extension's side, as DownloadTest sets it up
		DownloadPrefs.initPreferences(app);
		// registerStats(path, 1000, 1000, 1000) reports free space at the download path before
		// Download is created.
		ShadowStatFs.registerStats(DownloadPrefs.getDownloadPath(), 1000, 1000, 1000);
		Host.bind(DownloadService.class);
		Host.bindFileDownloader();
		new Download().onCreate(null);
		shadowOf(Looper.getMainLooper()).idle();
		File ptk = new File(ApiServer.DATA, "files/org.sample.racer.ptk");
		// Passes the URL, the code, version 2, the served file's size and md5, a title, the size
		// again and 0. The flow ends in SyncApps for that code and version.
		assertEquals(1, Download.download(Host.server() + "files/" + ptk.getName(), "org.sample.racer", 2, ptk.length(),
				ApiServer.md5(ptk), "Racer", ptk.length(), 0));
		Host.await("SyncApps:org.sample.racer,2", 20000);
		assertTrue(new File(sdcard, "data/org.sample.racer/level1.dat").exists());
		assertInstallIntent(new File(sdcard, "org.sample.racer!!2.apk"), nextActivity());
		// Unbinding the downloader leaves no bound service for the next test.
		FileDownloader.getImpl().unBindService();
	}
}
