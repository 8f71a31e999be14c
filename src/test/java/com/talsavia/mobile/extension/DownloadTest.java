/*
 * Drives the Download extension under Robolectric against ApiServer. Games are enqueued, the
 * shared download queue fetches them one at a time, and progress arrives in Host.calls as
 * "Downloading:code,version,status,downloaded,total,title" entries. Tests wait on those entries or
 * on an empty queue, then read back saved records, file paths and the server's request log. setUp
 * rebuilds the host and this test's recorder, and drainQueue leaves an empty queue for the next
 * test.
 */
package com.talsavia.mobile.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import app.download.DownloadDirCreator;
import app.download.DownloadItem;
import app.download.DownloadManager;
import app.download.DownloadPrefs;
import app.download.DownloadRecords;
import app.download.MappingRepository;

import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.mobile.model.ApiUrls;
import com.talsavia.mobilehd.Host;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	static final File TETRA = new File(ApiServer.DATA, "files/org.sample.tetra.apk");
	static final File RACER = new File(ApiServer.DATA, "files/org.sample.racer.apk");

	@Before
	public void setUp() {
		Host.server();
		// Drops recorders left by earlier tests, which would otherwise record each event once
		// more.
		BaseExtension.releaseAll();
		Host.calls.clear();
		// the launcher start creates the extensions: Download starts and binds DownloadService
		Host.startMain();
		// Gives StatFs on the download path 1000 blocks in total, free and available, so any space
		// query made there gets an answer.
		ShadowStatFs.registerStats(DownloadPrefs.getDownloadPath(), 1000, 1000, 1000);
		// Registered after releaseAll, so this test's recorder is not dropped.
		Download.addEventDispatcher(Host.haxe());
	}

	@After
	public void drainQueue() throws InterruptedException {
		// the queue and the download library outlive a test: leave nothing queued
		waitFor(() -> DownloadManager.getInstance().getQueuedItems().isEmpty());
		// Unbinds the download library's service once nothing is queued, and idling the looper
		// runs what the unbind posted there.
		FileDownloader.getImpl().unBindService();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Uses the code as the title and the file's length for both size arguments. Returns
	 * Download.download's result: 1 when queued, and 0 for a code and version already queued, as
	 * oneKeyIsQueuedOnce shows.
	 */
	static int download(File file, String code, int version, String sign) {
		return Download.download(ApiServer.start() + "files/" + file.getName(), code, version, file.length(), sign,
				code, file.length(), 0);
	}

	/**
	 * Polls for up to 20 s and idles the main looper on each pass so callbacks posted there run.
	 * On timeout the assertion fails with every recorded call in its message.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out; calls " + Host.calls, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * The comma after the code keeps "tetra" from matching a code such as "tetra2". Iteration
	 * holds the list's lock because a synchronized list does not lock its iterators.
	 */
	static List<String> events(String code) {
		List<String> list = new ArrayList<String>();
		synchronized (Host.calls) {
			for (String call : Host.calls)
				if (call.startsWith("Downloading:" + code + ","))
					list.add(call);
		}
		return list;
	}

	@Test
	public void downloadsTwoGamesInTurnThenRemovesOne() {
		// Requests for tetra's file made before this test, so the later count measures only this
		// one.
		int fetched = count("GET /files/org.sample.tetra.apk");
		assertEquals(1, download(TETRA, "tetra", 3, ApiServer.md5(TETRA)));
		assertEquals(1, download(RACER, "racer", 12, ApiServer.md5(RACER)));
		// Waiting for racer's status 5 is enough, because racer starts only after tetra has left
		// the queue.
		Host.await("Downloading:racer,12,5,", 20000);

		String tetraPath = Download.getDownloadFilePath("tetra", 3);
		assertTrue(tetraPath.startsWith(DownloadPrefs.getDownloadPath()) && tetraPath.endsWith("tetra!!3.apk"));
		assertEquals(ApiServer.md5(TETRA), ApiServer.md5(new File(tetraPath)));
		assertEquals(ApiServer.md5(RACER), ApiServer.md5(new File(Download.getDownloadFilePath("racer", 12))));
		List<String> tetra = events("tetra");
		// Tetra's last event repeats the full length as both downloaded and total size, followed
		// by the title that download() set to the code.
		assertEquals("Downloading:tetra,3,5," + TETRA.length() + "," + TETRA.length() + ",tetra", tetra.get(tetra.size() - 1));
		long last = 0;
		for (String e : tetra) {
			// Field 3 is the downloaded size: "Downloading:tetra,3,5,100,200,tetra" gives "100",
			// and each value must be at least the one before it.
			long size = Long.parseLong(e.split(",")[3]);
			assertTrue(e, size >= last);
			last = size;
		}
		// the second game started only after the first had left the queue
		assertTrue(indexOf("Downloading:tetra,3,5,") < indexOf("Downloading:racer,12,2,"));
		// the head's url check and the downloader's two requests: the second enqueue did not start it again
		assertEquals(fetched + 3, count("GET /files/org.sample.tetra.apk"));
		String apps = Download.getApps();
		assertTrue(apps, apps.contains("[\"tetra\",\"3\",\"5\"") && apps.contains("[\"racer\",\"12\",\"5\""));

		// Removing returns 1 and deletes both the file and the record, so the path lookup then
		// gives null. Unknown codes give 0 for both remove and pause.
		assertEquals(1, Download.removeDownload("tetra", 3, false));
		assertFalse(new File(tetraPath).exists());
		assertNull(Download.getDownloadFilePath("tetra", 3));
		assertEquals(0, Download.removeDownload("unknown", 1, false));
		assertEquals(0, Download.pauseDownload("unknown", 1));
	}

	@Test
	public void pausedGameContinuesWithItsRecord() throws InterruptedException {
		assertEquals(1, download(TETRA, "first", 3, ApiServer.md5(TETRA)));
		assertEquals(1, download(RACER, "paused", 12, ApiServer.md5(RACER)));
		assertEquals(1, download(TETRA, "stopped", 4, ApiServer.md5(TETRA)));
		// Both items are still waiting behind "first", which downloads alone, when they are paused
		// and stopped.
		assertEquals(1, Download.pauseDownload("paused", 12));
		assertEquals(1, Download.stopDownload("stopped", 4));
		Host.await("Downloading:first,3,5,", 20000);
		waitFor(() -> DownloadManager.getInstance().getQueuedItems().isEmpty());
		// The paused record stays with status 3, the same status
		// continuedDownloadKeepsSizesAbove2GB saves before continuing.
		assertEquals(3, DownloadItem.findByCode("paused").getStatus());
		assertNull(DownloadItem.findByCode("stopped")); // a stopped game leaves the queue: it never downloads again

		assertEquals(1, Download.continueDownload("paused", 12));
		// the resumed item keeps its title
		Host.await("Downloading:paused,12,5," + RACER.length() + "," + RACER.length() + ",paused", 20000);
	}

	@Test
	public void oneKeyIsQueuedOnce() {
		assertEquals(1, download(TETRA, "once", 3, ApiServer.md5(TETRA)));
		// A second enqueue of the same code and version returns 0 and still leaves a single stored
		// record.
		assertEquals(0, download(TETRA, "once", 3, ApiServer.md5(TETRA)));
		Host.await("Downloading:once,3,5,", 20000);
		assertEquals(1, rows("once"));
	}

	@Test
	public void recordRoundTrip() {
		DownloadItem item = new DownloadItem();
		item.setCode("round");
		item.setVersion(12);
		item.setUrl("http://127.0.0.1/files/org.sample.racer.apk?r=1");
		item.setSavePath("/x");
		item.setFileName("round!!12.apk.tmp");
		// These sizes are larger than Integer.MAX_VALUE (2147483647), so they must be stored
		// without being cut to int.
		item.setTotalSize(5000000000L);
		item.setDownloadedSize(4000000000L);
		item.setSign("abc");
		item.setStatus(2);
		item.setTitle("Night Racer");
		DownloadRecords.saveRecord(item);
		// Saving again with a changed status updates the same record, as rows() confirms below.
		item.setStatus(3);
		DownloadRecords.saveRecord(item);

		DownloadItem read = DownloadItem.findByCode("round");
		assertEquals(item, read);
		assertEquals(String.join("|", item.toHaxeMessage()), String.join("|", read.toHaxeMessage()));
		// The path is the save path and the file name joined by a slash.
		assertEquals("/x/round!!12.apk.tmp", DownloadRecords.getFilePath("round", 12));
		assertEquals(1, rows("round"));
		assertEquals(1, DownloadRecords.removeRecord("round", 12));
		assertNull(DownloadItem.findByCode("round"));
	}

	@Test
	public void badMd5FailsAndRetryDownloadsAgain() throws InterruptedException {
		// A sign that differs from the file's MD5 ends the download with status 14.
		assertEquals(1, download(TETRA, "badsign", 3, "0123456789abcdef0123456789abcdef"));
		Host.await("Downloading:badsign,3,14,", 20000);
		// the failed item leaves the queue and its file is gone
		waitFor(() -> DownloadManager.getInstance().getQueuedItems().isEmpty());
		assertFalse(new File(DownloadPrefs.getDownloadPath(), "badsign!!3.apk.tmp").exists());
		int fetched = count("GET /files/org.sample.tetra.apk");

		// Cleared so that the await below matches the retry's own status-14 event, not the first
		// one.
		Host.calls.clear();
		assertEquals(1, Download.retryDownload("badsign", 3));
		Host.await("Downloading:badsign,3,14,", 20000);
		// The retry fetched the file again, so the server's count grew.
		assertTrue(count("GET /files/org.sample.tetra.apk") > fetched);
	}

	@Test
	public void lastRewrittenUrlIsCheckedAndUsed() {
		// the url ending "?r=1" and its first rewrite (the same) fail; the second rewrite "?r=2" answers
		ApiServer.route("/flaky/", exchange -> {
			ApiServer.query(exchange);
			if ("r=2".equals(exchange.getRequestURI().getQuery()))
				ApiServer.sendBytes(exchange, 200, Files.readAllBytes(TETRA.toPath()));
			else
				ApiServer.send(exchange, 404, "");
		});
		assertEquals(1, Download.download(ApiServer.start() + "flaky/" + TETRA.getName(), "flaky", 3, TETRA.length(),
				ApiServer.md5(TETRA), "flaky", TETRA.length(), 0));
		Host.await("Downloading:flaky,3,5,", 20000);
	}

	@Test
	public void continuedDownloadKeepsSizesAbove2GB() {
		DownloadItem item = new DownloadItem();
		item.setCode("big");
		item.setVersion(2);
		item.setUrl(ApiServer.start() + "files/" + TETRA.getName() + "?r=1");
		item.setSavePath(DownloadPrefs.getDownloadPath());
		item.setFileName("big!!2.apk.tmp");
		item.setTotalSize(5000000000L);
		item.setDownloadedSize(4000000000L);
		item.setStatus(3);
		DownloadRecords.saveRecord(item);
		// Continuing a status-3 record must first report status 1 with 4000000000 and 5000000000
		// unchanged.
		assertEquals(1, Download.continueDownload("big", 2));
		Host.await("Downloading:big,2,1,4000000000,5000000000,", 5000);
	}

	@Test
	public void recordWithoutUrlTakesItFromItsItem() throws Exception {
		// the mapping gives the code's item id (101), and the server's answer for that item the url
		ApiUrls.apiHost = Host.server();
		File mapping = new File(MappingRepository.getMappingPath()), man = new File("/data/data/com.talsavia.mobilehd/man");
		mapping.getParentFile().mkdirs();
		man.mkdirs();
		Files.write(mapping.toPath(), ("[{\"subtype\":\"i\",\"kind\":1,\"iid\":101,\"code\":\"org.sample.tetra\","
				+ "\"downloadurl\":\"\",\"version\":3,\"filesize\":\"614\",\"md5\":\"\",\"title\":\"\",\"rawFilesize\":614,"
				+ "\"manual\":0,\"mobile\":0}]").getBytes("UTF-8"));
		String active = new String(new URL(Host.server() + "active/").openStream().readAllBytes(), "UTF-8");
		// The token comes from the server's active/ answer and is stored under man/ before
		// continueDownload runs.
		Files.write(new File(man, "token").toPath(), new JSONObject(active).getString("token").getBytes("UTF-8"));
		DownloadItem item = new DownloadItem();
		item.setCode("org.sample.tetra");
		item.setVersion(3);
		// No URL is set on this record, which leaves continueDownload to look it up.
		item.setSavePath(DownloadPrefs.getDownloadPath());
		DownloadRecords.saveRecord(item);
		assertEquals(1, Download.continueDownload("org.sample.tetra", 3));
		Host.await("Downloading:org.sample.tetra,3,5,", 20000);
	}

	@Test
	public void downloadDirsAreNotWorldWritable() throws Exception {
		// "games/new" becomes ptgame/games_new on external storage. Both the root and that folder
		// must be readable by others but not writable by them.
		assertTrue(DownloadDirCreator.createDownloadDir("games/new"));
		File root = new File(Environment.getExternalStorageDirectory(), "ptgame");
		for (File dir : new File[] { root, new File(root, "games_new") }) {
			Set<PosixFilePermission> perms = Files.getPosixFilePermissions(dir.toPath());
			assertFalse(perms.toString(), perms.contains(PosixFilePermission.OTHERS_WRITE));
			assertTrue(perms.toString(), perms.contains(PosixFilePermission.OTHERS_READ));
		}
	}

	/**
	 * Counts stored records for the code, to show that repeated saves or enqueues keep one row.
	 */
	static int rows(String code) {
		int n = 0;
		for (DownloadItem item : DownloadRecords.getAllItems())
			if (code.equals(item.getCode()))
				n++;
		return n;
	}

	/**
	 * Position of the first call with the prefix, or -1 when none arrived.
	 */
	static int indexOf(String prefix) {
		synchronized (Host.calls) {
			for (int i = 0; i < Host.calls.size(); i++)
				if (Host.calls.get(i).startsWith(prefix))
					return i;
		}
		return -1;
	}

	/**
	 * Counts server requests that start with the prefix, holding the list's lock while iterating.
	 */
	static int count(String prefix) {
		int n = 0;
		synchronized (ApiServer.received) {
			for (String r : ApiServer.received)
				if (r.startsWith(prefix))
					n++;
		}
		return n;
	}
}
