/*
 * Tests the Sync extension's one-off calls: thumbnails, cached images, pictures saved into a named
 * folder, response bodies checked against Content-Length, the token, file activation and the
 * memory figure. setUp empties the MAN tree, points ApiUrls at Host.server(), starts the extension
 * and clears Host.calls, so each test awaits only its own Haxe callbacks. Images are served under
 * asset/image/. Saved files are named either by game id or by the md5 of the URL, with a .p
 * suffix.
 */
package com.talsavia.mobile.async;

import static com.talsavia.mobile.async.SyncTest.MAN;
import static com.talsavia.mobile.async.SyncTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.download.Md5Hash;

import com.talsavia.mobile.extension.Sync;
import com.talsavia.mobile.model.ApiUrls;
import com.talsavia.mobilehd.Host;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncCallsTest {
	String images;

	@Before
	public void setUp() throws Exception {
		SyncTest.deleteAll(new File(MAN));
		new File(MAN + "thumbs").mkdirs();   // made by the first sync
		images = Host.server() + "asset/image/";
		ApiUrls.apiHost = ApiUrls.legacyHost = Host.server();
		SyncTest.startSyncExtension();
		Host.calls.clear();
	}

	@Test
	public void thumbsSavesEachGamesThumbAndReportsItsPath() {
		// The argument is id||url||offset plus any further fields. Success echoes the id, swaps
		// the URL for the saved path and keeps the rest. So g101's "||3||4" and g102's "||5" give
		// each call its own suffix to await.
		Sync.thumbs("g101||" + images + "101-thumb.png||3||4", Host.haxe());
		Sync.thumbs("g102||" + images + "102-thumb.png||5", Host.haxe());
		assertEquals("onSuccess:g101||" + MAN + "thumbs/g101.p||3||4", await("||4"));
		assertEquals("onSuccess:g102||" + MAN + "thumbs/g102.p||5", await("||5"));
		assertTrue(new File(MAN + "thumbs/g101.p").isFile());
	}

	@Test
	public void syncImageAnswersTheSecondCallFromTheCache() {
		String url = images + "101-icon.png";
		String path = MAN + "thumbs/" + Md5Hash.md5(url) + ".p";
		Sync.syncImage(url, Host.haxe());
		assertEquals("onSuccess:" + path, await(".p"));
		Host.calls.clear();
		// This is the number of requests the server has seen. An unchanged number after the second
		// call shows the answer came from the file saved by the first.
		int requests = server.ApiServer.received.size();
		Sync.syncImage(url, Host.haxe());
		assertEquals("onSuccess:" + path, await(".p"));
		assertEquals(requests, server.ApiServer.received.size());
	}

	@Test
	public void pictureStaysInsideManAndAMissingUrlFails() {
		String url = images + "101-poster.png";
		// The third field names the folder under MAN, so "ad" gives MAN/ad/<md5 of url>.p.
		Sync.picture("e1||" + url + "||ad", Host.haxe());
		assertEquals("onSuccess:e1||" + MAN + "ad/" + Md5Hash.md5(url) + ".p", await(".p"));
		assertTrue(new File(MAN + "ad/" + Md5Hash.md5(url) + ".p").isFile());
		// A folder of ../escape would lie outside MAN, so the call fails with status 200 even
		// though the download succeeded, and nothing is written there.
		Sync.picture("e2||" + url + "||../escape", Host.haxe());
		assertEquals("onFailure:200", await(":200"));
		assertFalse(new File(MAN + "../escape").exists());
		Sync.syncImage(images + "nothing.png", Host.haxe());
		assertEquals("onFailure:404", await(":404"));
	}

	/**
	 * A body that came without Content-Length (chunked) is saved; one that differs from it is a
	 * failure, never a reported path of an unsaved file.
	 */
	@Test
	public void bodiesWithoutOrOffTheirContentLength() {
		ResourceSync sync = new ResourceSync(new HaxeSyncCallback(Host.haxe()));
		// none carries no Content-Length at all; off claims 9 bytes while the body holds 3.
		Header[] none = {}, off = {new BasicHeader("Content-Length", "9")};
		byte[] body = {1, 2, 3};
		String url = images + "101-icon.png", path = MAN + "thumbs/" + Md5Hash.md5(url) + ".p";
		// The handlers are called directly on this thread, so Host.calls is checked without
		// waiting.
		new ResourceFileHandler(sync, url).onSuccess(200, none, body);
		new ThumbnailResponseHandler(sync, new String[]{"g1", url, "3"}).onSuccess(200, none, body);
		assertEquals(Arrays.asList("onSuccess:" + path, "onSuccess:g1||" + MAN + "thumbs/g1.p||3"), Host.calls);
		assertTrue(new File(path).isFile() && new File(MAN + "thumbs/g1.p").isFile());
		Host.calls.clear();
		new ResourceFileHandler(sync, images + "102-icon.png").onSuccess(200, off, body);
		new ThumbnailResponseHandler(sync, new String[]{"g2", url, "3"}).onSuccess(200, off, body);
		new PictureResponseHandler(sync, new String[]{"e1", url, "ad"}).onSuccess(200, off, body);
		assertEquals(Arrays.asList("onFailure:200", "onFailure:200", "onFailure:200"), Host.calls);

		ImageService service = Host.bind(ImageService.class);
		// poster is created here because setUp only makes thumbs. The topic file there is named
		// with md5Text, not md5.
		new File(MAN + "poster").mkdirs();
		new ThumbDownloadHandler(service, "g3", 1).onSuccess(200, none, body);
		new TopicResponseHandler(service, url).onSuccess(200, none, body);
		new ThumbDownloadHandler(service, "g4", 1).onSuccess(200, off, body);
		assertTrue(new File(MAN + "thumbs/g3.p").isFile() && new File(MAN + "poster/" + Md5Hash.md5Text(url) + ".p").isFile());
		// Only g4, the handler whose body mismatched its length, lands in failedUrls; g3 and the
		// topic were saved.
		assertEquals(Collections.singleton("g4"), service.failedUrls);
	}

	/** getToken asks the server when none is cached, and answers null before the service is connected. */
	@Test
	public void getTokenAsksTheServerWhenNoneIsCached() throws Exception {
		// With no cached token, getToken asks the server, and checkToken confirms the answer is a
		// token the server issued.
		ImageService.token = null;
		String token = Sync.getToken();
		assertTrue(server.ApiServer.checkToken(Collections.singletonMap("_token", token)));
		assertEquals(token, ImageService.token);
		// imageService is a private static of Sync. Nulling it by reflection recreates the state
		// before the service connects.
		Field service = Sync.class.getDeclaredField("imageService");
		service.setAccessible(true);
		service.set(null, null);
		ImageService.token = null;
		assertNull(Sync.getToken());
	}

	@Test
	public void renameFileActivatesNewFiles() throws Exception {
		assertTrue(new File(MAN + "index.j.new").createNewFile());
		Sync.renameFile();
		assertTrue(new File(MAN + "index.j").isFile());
		assertFalse(new File(MAN + "index.j.new").exists());
	}

	@Test
	public void getTotalmemReportsTheMemoryOnAnyScreen() {
		// Only a positive value is required, since the figure depends on the machine running the
		// test.
		assertTrue(Sync.getTotalmem() > 0);
	}
}
