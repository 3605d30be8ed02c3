/*
 * Exercises the watch side of the account through WatchClientTestCase's host: the test sends
 * messages as the watch to the account app and waits for its PeerIntent replies, each matched by
 * its action. AccountHost clears the account store and starts the local server before each test.
 * The cases cover the watch asking for the account and for updated terms, and the watch reporting
 * an account the phone lacks or one the phone shares.
 */
package com.lge.wlgaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.wlgaccount.database.db.AccountRecord;
import com.lge.wlgaccount.database.db.TokenRecord;
import com.lge.wlgaccount.database.db.WatchAppsRecord;
import com.lge.wlgaccount.database.db.WatchRecord;
import com.lge.wmanClients.WatchClientTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.account.AccountServer;

/**
 * The watch's side of the account (WMListenerService), with the stand-in watch and the stand-in
 * account server.
 */
public class WatchSyncTest extends WatchClientTestCase {
	private static final String APP = "com.lge.service.wlgaccount";
	private AccountServer server;

	@Before
	public void account() throws Exception {
		AccountHost.create();
		server = AccountHost.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * settleUntil runs the host until a reply with the action has arrived; the assertion fails if
	 * none comes, and otherwise the first such reply is returned.
	 */
	private PeerIntent answer(String action) {
		assertTrue(host.settleUntil(() -> !received("action", action).isEmpty()));
		return received("action", action).get(0);
	}

	@Test
	public void watchAskingForTheAccountGetsItOnceTheUserSignsIn() throws Exception {
		run("watch", "message", APP, "action=addAccount");
		// the browser shows the sign-in page, which sends the user back to the app
		run("browse");

		PeerIntent added = answer("accountAdded");
		// The reply must carry the account id and the token just stored, and the server must still
		// accept that token.
		assertEquals(true, extra(added, "result"));
		assertEquals(server.account.userId, extra(added, "accountId"));
		assertEquals(TokenRecord.read().token, extra(added, "accessToken"));
		assertTrue(server.isAccessTokenValid((String) extra(added, "accessToken")));
		assertNotNull(extra(added, "consumerKey"));
	}

	@Test
	public void watchAskingForUpdatedTermsIsToldTheUserAcceptedThem() throws Exception {
		AccountHost.signedIn(host.app());
		run("watch", "message", APP, "action=updateTOS", "serviceCode=SVC302", "requestId=req42");

		PeerIntent updated = answer("TOSUpdated");
		assertEquals(true, extra(updated, "result"));
		assertEquals("req42", extra(updated, "requestId"));
	}

	@Test
	public void watchReportingAnAccountThePhoneLacksIsToldItIsRemovedAndGetsTheAuthorizedApps() {
		// once linked, the phone asks the watch for its account
		answer("getAccountInfo");
		// The watch reports an account id that the phone does not have, so the phone is expected
		// to answer with accountRemoved and then send the apps authorized for the two listed
		// service codes.
		run("watch", "message", APP, "action=resAccountInfo", "isSignedIn:bool=true", "accountId=someone@mail.example",
				"deviceName=W150", "version=1.2", "serviceCodes[]=SVC302,SVC712");

		assertEquals(true, extra(answer("accountRemoved"), "result"));
		PeerIntent apps = answer("appAuthUpdated");
		assertEquals(true, extra(apps, "result"));
		assertNotNull(extra(apps, "appIds"));
		// The device name is stored in lower case, and each listed service code becomes one watch
		// app record.
		assertEquals("w150", WatchRecord.read().deviceName);
		assertEquals(2, WatchAppsRecord.read().getCount());
	}

	@Test
	public void phoneKeepsTheAccountTheWatchSharesAndRemovesItOnceTheWatchSignsOut() throws Exception {
		AccountHost.signedIn(host.app());
		TokenRecord token = TokenRecord.read();
		// The watch reports the same user and the phone's own token, so the account stays in
		// place.
		run("watch", "message", APP, "action=resAccountInfo", "isSignedIn:bool=true", "accountId=" + server.account.userId,
				"accessToken=" + token.token, "accessTokenSecret=" + token.tokenSecret);
		assertEquals(server.account.userId, AccountRecord.read().userId);

		// Once the watch reports it has signed out, the phone clears the account and the token;
		// settleUntil waits until the user id is gone.
		run("watch", "message", APP, "action=resAccountInfo", "isSignedIn:bool=false");
		assertTrue(host.settleUntil(() -> AccountRecord.read().userId == null));
		assertNull(TokenRecord.read().token);
	}
}
