/*
 * Runs sign-in from end to end against the local account server. SignIn starts SignInTab, which
 * leads to SignInChromeTab and a view intent for the authorize page; the page's redirect reaches
 * RedirectUriReceiverAcitivity, which starts SignInChromeTab again before SignInTab finishes with
 * a result. Each activity is built directly from the previous one's next started intent, and
 * AccountHost.await idles the main looper until a step is done. The tests check the stored account
 * and token, the no-network dialog, that a redirect broadcast from another package is ignored
 * below API 33, and the renewal of an expired token.
 */
package com.lge.wlgaccount;

import static com.lge.wlgaccount.AccountHost.await;
import static com.lge.wlgaccount.AccountHost.browse;
import static com.lge.wlgaccount.AccountHost.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.lge.wlgaccount.database.db.AccountRecord;
import com.lge.wlgaccount.database.db.TokenRecord;
import com.lge.wlgaccount.service.AccountManager;
import com.lge.wlgaccount.signin.RedirectUriReceiverAcitivity;
import com.lge.wlgaccount.signin.SignIn;
import com.lge.wlgaccount.signin.SignInChromeTab;
import com.lge.wlgaccount.signin.SignInTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;


import stubs.account.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private Application app;
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AccountHost.create();
		server = AccountHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs SignIn with the action to the end of SignInTab, through the browser and its redirect. */
	private Intent signIn(String action) throws Exception {
		// Every sign-in in these tests runs as app id LGA.SETTING.
		Intent start = new Intent(action).putExtra("com.lge.wlgaccount.extra.app_id", "LGA.SETTING");
		Activity signIn = Robolectric.buildActivity(SignIn.class, start).create().get();
		SignInTab tab = Robolectric.buildActivity(SignInTab.class, shadowOf(signIn).getNextStartedActivity()).create().get();
		// The tab's next activity is polled with await instead of being read once.
		Intent chrome = await(() -> shadowOf(tab).getNextStartedActivity());
		Activity chromeTab = Robolectric.buildActivity(SignInChromeTab.class, chrome).create().get();
		Intent view = shadowOf(chromeTab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// browse acts as the browser: it requests the page without following redirects and turns
		// the Location header into the redirect intent.
		Intent redirect = new Intent(Intent.ACTION_VIEW, browse(view.getDataString()));
		Activity receiver = Robolectric.buildActivity(RedirectUriReceiverAcitivity.class, redirect).create().get();
		// The intent the receiver starts is used to build a new SignInChromeTab, after which the
		// tab is expected to finish.
		Robolectric.buildActivity(SignInChromeTab.class, shadowOf(receiver).getNextStartedActivity()).create();
		await(() -> tab.isFinishing());
		// The tab's result intent carries the boolean result extra that the tests check.
		return shadowOf(tab).getResultIntent();
	}

	private boolean broadcast(String action) {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> action.equals(intent.getAction()));
	}

	@Test
	public void signInStoresAccountAndToken() throws Exception {
		Intent result = signIn("com.lge.wlgaccount.action.ADD_ACCOUNT");
		assertTrue(result.getBooleanExtra("com.lge.wlgaccount.extra.result", false));
		assertEquals(server.account.userId, AccountRecord.read().userId);
		// The expected name is the one the server's default account is set up with.
		assertEquals("Alex Kim", AccountRecord.read().userName);
		assertTrue(server.isAccessTokenValid(TokenRecord.read().token));
		assertTrue(broadcast("com.lge.wlgaccount.action.ACCOUNT_ADDED"));
	}

	@Test
	public void signInWithoutNetworkShowsItsDialog() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, SignIn must show the not-connected message and start no
		// activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent start = new Intent("com.lge.wlgaccount.action.ADD_ACCOUNT").putExtra("com.lge.wlgaccount.extra.app_id", "LGA.SETTING");
		Activity signIn = Robolectric.buildActivity(SignIn.class, start).create().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.sp_lgacc_notConnectMsg_NORMAL), shadowOf(dialog).getMessage());
		assertNull(shadowOf(signIn).getNextStartedActivity());
	}

	@Test
	public void redirectBroadcastOfAnotherAppIsNotTakenBelowApi33() throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is set to 32 to take the pre-33 path and is restored in finally, so later tests
		// see the real value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
		try {
			Intent start = new Intent("com.lge.wlgaccount.action.ADD_ACCOUNT").putExtra("com.lge.wlgaccount.extra.app_id", "LGA.SETTING");
			Activity signIn = Robolectric.buildActivity(SignIn.class, start).create().get();
			SignInTab tab = Robolectric.buildActivity(SignInTab.class, shadowOf(signIn).getNextStartedActivity()).create().get();
			await(() -> shadowOf(tab).getNextStartedActivity());
			PackageInfo other = new PackageInfo();
			other.packageName = "com.example.other";
			// A second installed package sends the REDRIRECT_BROADCAST action from its own
			// context, and the tab waiting for its redirect must not finish on it.
			shadowOf(app.getPackageManager()).installPackage(other);
			app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.lge.wlgaccount.REDRIRECT_BROADCAST"));
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(tab.isFinishing());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void expiredTokenIsUpdated() throws Exception {
		// Signs in through AccountManager directly and then expires the token on the server, so
		// isTokenExpired must report it before UPDATE_TOKEN runs the full flow.
		signedIn(app);
		String old = TokenRecord.read().token;
		server.expireTokens();
		assertTrue(AccountManager.getInstance(app).isTokenExpired());
		Intent result = signIn("com.lge.wlgaccount.action.UPDATE_TOKEN");
		assertTrue(result.getBooleanExtra("com.lge.wlgaccount.extra.result", false));
		// The renewed token must differ from the old one and be accepted by the server.
		assertNotEquals(old, TokenRecord.read().token);
		assertTrue(server.isAccessTokenValid(TokenRecord.read().token));
		assertTrue(broadcast("com.lge.wlgaccount.action.TOKEN_UPDATED"));
	}
}
