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
import java.util.Collections;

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
		int requests = server.ApiServer.received.size();
		Sync.syncImage(url, Host.haxe());
		assertEquals("onSuccess:" + path, await(".p"));
		assertEquals(requests, server.ApiServer.received.size());
	}

	@Test
	public void pictureStaysInsideManAndAMissingUrlFails() {
		String url = images + "101-poster.png";
		Sync.picture("e1||" + url + "||ad", Host.haxe());
		assertEquals("onSuccess:e1||" + MAN + "ad/" + Md5Hash.md5(url) + ".p", await(".p"));
		assertTrue(new File(MAN + "ad/" + Md5Hash.md5(url) + ".p").isFile());
		Sync.picture("e2||" + url + "||../escape", Host.haxe());
		assertEquals("onFailure:200", await(":200"));
		assertFalse(new File(MAN + "../escape").exists());
		Sync.syncImage(images + "nothing.png", Host.haxe());
		assertEquals("onFailure:404", await(":404"));
	}

	/** getToken asks the server when none is cached, and answers null before the service is connected. */
	@Test
	public void getTokenAsksTheServerWhenNoneIsCached() throws Exception {
		ImageService.token = null;
		String token = Sync.getToken();
		assertTrue(server.ApiServer.checkToken(Collections.singletonMap("_token", token)));
		assertEquals(token, ImageService.token);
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
		assertTrue(Sync.getTotalmem() > 0);
	}
}
