/*
 * Checks Common's gift calls and httpGet against ApiServer, with results arriving in Host.calls as
 * "Name:payload" entries. setUp starts the host, registers a recorder with Common, fetches a token
 * from the server's active/ route, and logs in a new user by writing the "user" preferences
 * directly. tearDown unregisters the recorder so later tests do not receive its calls.
 */
package com.talsavia.mobilehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.extension.Common;
import com.talsavia.mobile.model.ApiUrls;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.haxe.nme.HaxeObject;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** Gift calls and httpGet through Common's statics, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
	private String base;
	private String token;
	private HaxeObject ho;

	@Before
	public void setUp() throws Exception {
		base = Host.server();
		ApiUrls.apiHost = base; // in case ApiUrls was loaded before the server ran, or another test moved it
		Host.startMain();
		Host.calls.clear();
		ho = Host.haxe();
		Common.addEventDispatcher(ho);
		try (InputStream in = new URL(base + "active/").openStream()) {
			token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
		}
		// A new name from System.nanoTime() each time, so every test starts as a user not seen
		// before.
		login("user-" + System.nanoTime());
	}

	@After
	public void tearDown() {
		Common.removeEventDispatcher(ho);
	}

	/**
	 * Writes the name and a "cred-"-prefixed token. A null name writes null for both, which the
	 * tests treat as logged out, and commit writes at once so the next call reads it.
	 */
	private static void login(String name) {
		PtApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("user_name", name).putString("user_token", name == null ? null : "cred-" + name).commit();
	}

	@Test
	public void serverGiftListReachesHaxe() {
		Common.getServerGiftList(token);
		String line = Host.await("GiftServerList:", 10000);
		assertTrue(line, line.contains("Tetra starter pack") && line.contains("\"owned\":false"));
	}

	@Test
	public void exchangeChangesTheUsersGifts() {
		Common.exchangeGift(2, 0, "RACER-2001", token);
		String line = Host.await("ExchangeGift:", 10000);
		// The answer ends with the gift id and code passed in, and the user's list then holds that
		// code.
		assertTrue(line, line.contains("\"state\":\"exchanged\"") && line.endsWith(",2,RACER-2001"));
		Common.getUserGiftList(token);
		assertTrue(Host.await("GiftUserList:", 10000).contains("\"code\":\"RACER-2001\""));
	}

	@Test
	public void withoutLoginOnlyTheServerListIsSent() {
		login(null);
		// Requests received before this point are left out of the check.
		int before = ApiServer.received.size();
		Common.getUserGiftList(token);
		Common.pickupGift(1, 0, token);
		Common.deleteGift(1);
		Common.getServerGiftList(token);
		Host.await("GiftServerList:", 10000);
		List<String> sent = new ArrayList<String>();
		synchronized (ApiServer.received) {
			for (String request : ApiServer.received.subList(before, ApiServer.received.size())) {
				if (request.contains("/v0.1/gift/")) {
					sent.add(request);
				}
			}
		}
		assertEquals(1, sent.size());
		// Logged out, only the server list request goes out, with an empty credential.
		assertTrue(sent.get(0), sent.get(0).startsWith("GET /v0.1/gift/?credential=&_token="));
	}

	@Test
	public void unknownGiftGivesTheFailureEvent() {
		Common.getUserGiftDetail(99, token);
		// An unknown id gives the failure event with null as its payload.
		assertEquals("RequestGiftContent:null", Host.await("RequestGiftContent:", 10000));
	}

	@Test
	public void httpGetAnswersBodyOrErrorCode() {
		Common.httpGet(base + "v0.1/upgrade/check/?version=1&code=com.talsavia.mobilehd", ho, 7);
		String ok = Host.await("HttpGet:", 10000);
		// The callback gets the status, the body and the id passed in; a 404 gets an empty body.
		assertTrue(ok, ok.startsWith("HttpGet:200,{\"version\":2,") && ok.endsWith(",7"));
		Common.httpGet(base + "files/missing.png", ho, 8);
		assertEquals("HttpGet:404,,8", Host.await("HttpGet:404", 10000));
	}
}
