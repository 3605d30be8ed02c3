/*
 * Checks the account service's jobs after a sign-in: adding a service, signing out, refreshing the
 * profile, accepting and showing terms, and the terms page's cookie bridge. setUp registers a
 * cloud app whose IBINDER service carries the app id in its meta-data, and binds that service to
 * cloudApp so that account events sent to it are recorded in told. It then signs in against the
 * local server and clears told, so each test sees only its own events. Results are waited for with
 * AccountHost.await, which idles the main looper and polls until a value is non-null and not
 * false.
 */
package com.lge.wlgaccount;

import static com.lge.wlgaccount.AccountHost.await;
import static com.lge.wlgaccount.AccountHost.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lge.onyx.OnyxWebIF;
import com.lge.wlgaccount.database.db.AccountRecord;
import com.lge.wlgaccount.database.db.SignInRecord;
import com.lge.wlgaccount.database.db.TokenRecord;
import com.lge.wlgaccount.iface.IWLGAccountService;
import com.lge.wlgaccount.service.LGAccountReceiver;
import com.lge.wlgaccount.service.LGAccountService;
import com.lge.wlgaccount.signin.SignIn;
import com.lge.wlgaccount.signin.SignInSimple;
import com.lge.wlgaccount.signin.SignOut;
import com.lge.wlgaccount.terms.TermsUpdate;
import com.lge.wlgaccount.terms.TermsView;
import com.lge.wman.host.ShadowWebEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.account.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	private static final String APP = "LGA.hqlQORgTHKyg";
	private Application app;
	private AccountServer server;
	/**
	 * Names of the IWLGAccountService calls received, in order of arrival.
	 */
	private final List<String> told = new ArrayList<String>();
	/** The cloud app's binder, told about account events. */
	private final IWLGAccountService.Stub cloudApp = new IWLGAccountService.Stub() {
		// Each callback records its name and returns true, because add on an ArrayList always
		// returns true.
		public boolean accountAdded() { return told.add("accountAdded"); }
		public boolean accountRemoved() { return told.add("accountRemoved"); }
		public boolean tokenUpdated() { return told.add("tokenUpdated"); }
		public boolean tosUpdated() { return told.add("tosUpdated"); }
		public boolean userInfoChanged() { return told.add("userInfoChanged"); }
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AccountHost.create();
		server = AccountHost.startServer();
		// Meta-data read from the resolved service: the app id, service code and display name
		// under which the cloud app is known.
		Bundle meta = new Bundle();
		meta.putString("com.lge.wlgaccount.meta.app_id", APP);
		meta.putString("com.lge.wlgaccount.meta.service_code", "SVC302");
		meta.putString("com.lge.wlgaccount.meta.display_name", "Cloud");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.example.cloud";
		info.serviceInfo.name = "com.example.cloud.AccountBinder";
		info.serviceInfo.metaData = meta;
		// Resolving the IBINDER action finds the cloud app, and binding that action with the
		// explicit component hands back cloudApp as the binder.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.lge.wlgaccount.action.IBINDER"), info);
		ComponentName binder = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.lge.wlgaccount.action.IBINDER").setComponent(binder), binder, cloudApp);
		// Before sign-in the server account holds SVC712 only, not the cloud app's SVC302.
		server.account.services = new String[] {"SVC712"};
		// Signs in as the settings app; told is cleared afterwards so the sign-in's own events do
		// not count.
		signedIn(app);
		told.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * True when any sent broadcast has the action and a result extra equal to result; the default
	 * is !result, so a broadcast without the extra never matches.
	 */
	private boolean broadcast(String action, boolean result) {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> action.equals(intent.getAction())
				&& intent.getBooleanExtra("com.lge.wlgaccount.extra.result", !result) == result);
	}

	/** The page that the web view was given redirects to the app's callback, which ends the screen. */
	private void followPage(Activity activity, String path) throws Exception {
		WebView view = activity.findViewById(R.id.onyx_webview);
		// Waits for the web view to load a URL, which must lie at the given path on the server,
		// and then for the screen to finish once the page has redirected.
		String url = await(() -> shadowOf(view).getLastLoadedUrl());
		assertTrue(url, url.startsWith("http://st.auth.example" + path));
		await(() -> activity.isFinishing());
	}

	@Test
	public void serviceIsAddedToTheAccount() throws Exception {
		Intent start = new Intent("com.lge.wlgaccount.action.ADD_ACCOUNT").putExtra("com.lge.wlgaccount.extra.app_id", APP);
		// SignIn only forwards; its next started intent is used to build SignInSimple.
		Intent simple = shadowOf(Robolectric.buildActivity(SignIn.class, start).create().get()).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(SignInSimple.class, simple).create().get();
		// The cloud app must not be signed in before the page runs and must be after it, with both
		// the broadcast and the binder call observed.
		assertFalse(SignInRecord.isSignedIn(APP));
		followPage(activity, "/services/add");
		assertTrue(SignInRecord.isSignedIn(APP));
		assertTrue(broadcast("com.lge.wlgaccount.action.ACCOUNT_ADDED", true));
		assertTrue(told.contains("accountAdded"));
	}

	@Test
	public void signOutRemovesOneServiceThenAll() throws Exception {
		// The cloud app's entry is written directly so that signing out of it has something to
		// remove.
		SignInRecord record = SignInRecord.read();
		record.putEntry(APP, "Cloud");
		record.store();
		Activity one = Robolectric.buildActivity(SignOut.class, new Intent().putExtra("com.lge.wlgaccount.extra.app_id", APP)).create().get();
		// Signing out one app leaves the account data in place; signing out LGA.SETTING below
		// removes all of it.
		await(() -> one.isFinishing());
		assertFalse(SignInRecord.isSignedIn(APP));
		assertTrue(AccountRecord.hasData());
		String token = TokenRecord.read().token;
		Activity all = Robolectric.buildActivity(SignOut.class, new Intent().putExtra("com.lge.wlgaccount.extra.app_id", "LGA.SETTING")).create().get();
		// The wait also requires the server to reject the token read earlier, so it covers the
		// server side as well as the screen ending.
		await(() -> all.isFinishing() && !server.isAccessTokenValid(token));
		assertFalse(AccountRecord.hasData());
		assertNull(TokenRecord.read().token);
	}

	@Test
	public void watchRequestRefreshesTheProfile() throws Exception {
		// The server's first name changes after sign-in, so the record can become Sam only by
		// fetching the profile again.
		server.account.firstName = "Sam";
		Intent update = new Intent("com.lge.wlgaccount.action.UPDATE_ACCOUNT").putExtra("com.lge.wlgaccount.extra.app_id", "LGA.WATCH");
		// Cleared so that the next started service is the one the receiver starts.
		shadowOf(app).clearStartedServices();
		// The receiver only starts LGAccountService, so the service is then created and started
		// directly from the same intent.
		new LGAccountReceiver().onReceive(app, update);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LGAccountService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LGAccountService.class, started).create().startCommand(0, 1);
		await(() -> "Sam".equals(AccountRecord.read().firstName));
		await(() -> broadcast("com.lge.wlgaccount.action.USERINFO_CHANGED", true));
	}

	@Test
	public void updatedTermsAreAccepted() throws Exception {
		SignInRecord record = SignInRecord.read();
		record.putEntry(APP, "Cloud");
		record.store();
		Intent start = new Intent("com.lge.wlgaccount.action.UPDATE_TOS").putExtra("com.lge.wlgaccount.extra.app_id", APP);
		Activity activity = Robolectric.buildActivity(TermsUpdate.class, start).create().get();
		followPage(activity, "/terms/update");
		assertTrue(broadcast("com.lge.wlgaccount.action.TOS_UPDATED", true));
		// The binder call is awaited because it may not have arrived when the screen finished.
		await(() -> told.contains("tosUpdated"));
	}

	@Test
	public void termsAreShown() throws Exception {
		Intent start = new Intent("com.lge.wlgaccount.action.SHOW_TOS").putExtra("com.lge.wlgaccount.extra.SERVICE_CODE", "SVC302")
				.putExtra("com.lge.wlgaccount.extra.COUNTRY_CODE", "US");
		Robolectric.buildActivity(TermsView.class, start).create();
		// ShadowWebEngine records page events as strings; the event for the terms page with
		// country=US is looked up, and its text after the colon must name the service code.
		String page = await(() -> ShadowWebEngine.takeEvents().stream()
				.filter(event -> event.startsWith("web page http://st.auth.example/terms/service?country=US&")).findFirst().orElse(null));
		assertTrue(page, page.endsWith(": Terms of service SVC302"));
	}

	/** The terms page's script bridge, once the page has started. */
	private OnyxWebIF termsBridge() throws Exception {
		// No country extra is given, since only the bridge is needed here.
		Intent start = new Intent("com.lge.wlgaccount.action.SHOW_TOS").putExtra("com.lge.wlgaccount.extra.SERVICE_CODE", "SVC302");
		WebView view = Robolectric.buildActivity(TermsView.class, start).create().get().findViewById(R.id.onyx_webview);
		await(() -> shadowOf(view).getLastLoadedUrl());
		// The bridge is the object the activity registered under the name onyx.
		return (OnyxWebIF) shadowOf(view).getJavascriptInterface("onyx");
	}

	@Test
	public void pageReadsTheCookiesOfItsOwnHostOnly() throws Exception {
		OnyxWebIF bridge = termsBridge();
		// Cookies for two hosts are set directly; the bridge must return only the page host's
		// cookie, ending in a semicolon, and an empty string for the other host.
		CookieManager.getInstance().setCookie("http://st.auth.example/", "a=1");
		CookieManager.getInstance().setCookie("http://other.example/", "b=2");
		assertEquals("a=1;", bridge.getCookies("http://st.auth.example/"));
		assertEquals("", bridge.getCookies("http://other.example/"));
	}

	@Test
	public void pageSetsCookiesOfItsOwnHostOnly() throws Exception {
		OnyxWebIF bridge = termsBridge();
		assertTrue(bridge.setCookie("http://st.auth.example/", "a=1"));
		// Setting a cookie for another host is refused and leaves nothing stored there.
		assertFalse(bridge.setCookie("http://other.example/", "b=2"));
		assertNull(CookieManager.getInstance().getCookie("http://other.example/"));
	}
}
