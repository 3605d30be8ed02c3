/*
 * Drives the app through a Host that takes shell-like command words (install, am start, am
 * broadcast, tap) and prints what the app did into mOut, and then checks that output for started
 * intents and sent broadcasts. setUp builds a fresh Host for each test, and did() clears the
 * buffer before each command, so only the reaction to that one command is checked. The tests cover
 * opening an installed store, deep links whose query ends up in the store's extras, and the
 * download-and-install path when the store is missing. They also cover the installer's cleanup
 * broadcast and the notice sent when a watch connects.
 */
package com.lge.watchstore.lgwsstarter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * Opening the watch store: at once when it is installed, after downloading and installing it when it
 * is not; and telling it that the watch connected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class })
public class WatchStoreStarterTest {
	// Start of the line Host prints when the store's action is started; the app-market test adds a
	// newline so that the action must end there and not be the start of a longer action.
	private static final String STORE_STARTED = "intent started: com.lge.lgworld.action.watchstore";
	// Collects everything Host prints; the autoflushing PrintStream built in setUp makes each
	// print land here at once.
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
	private Host host;

	@Before
	public void setUp() {
		host = new Host(new PrintStream(mOut, true));
	}

	/** What the app did since the last look. */
	private String did(String... command) {
		// Reset first so that output from setup commands earlier in a test cannot satisfy a later
		// assertion.
		mOut.reset();
		host.command(asList(command));
		// print() runs after the command so that the app's reaction is written out before the
		// buffer is read.
		host.print();
		return mOut.toString();
	}

	@Test
	public void appMarketOpensTheInstalledStore() {
		host.command(asList("install", "lgworld"));

		assertTrue(did("am", "start", "-a", "com.lge.wman.action_app_market").contains(STORE_STARTED + "\n"));
	}

	@Test
	public void deepLinksOpenTheStoreAtTheirPage() {
		host.command(asList("install", "lgworld"));

		// The appId in the web address must reach the store as Detail_AppId, while countryCode and
		// languageCode keep their own names.
		String web = did("am", "start", "-a", "android.intent.action.VIEW", "-d",
				"http://www.lgworld.com/watch?appId=123&countryCode=KR&languageCode=ko");
		assertTrue(web, web.contains(STORE_STARTED) && web.contains("Detail_AppId=123")
				&& web.contains("countryCode=KR") && web.contains("languageCode=ko"));
		// The app's own scheme is handled too: detail links turn pName into Detail_PackageName,
		// and category links, checked next, turn id into CATEGOTY_ID.
		String detail = did("am", "start", "-a", "android.intent.action.VIEW", "-d",
				"com.lge.watchstore://com.lge.watchstore/detail?appId=9&pName=com.lge.app.golf");
		assertTrue(detail, detail.contains("Detail_AppId=9") && detail.contains("Detail_PackageName=com.lge.app.golf"));
		assertTrue(did("am", "start", "-a", "android.intent.action.VIEW", "-d",
				"com.lge.watchstore://com.lge.watchstore/category?id=7").contains("CATEGOTY_ID=7"));
	}

	@Test
	public void withoutTheStoreItIsDownloadedInstalledAndOpened() throws Exception {
		// Only the installer is installed, so asking for the app market must prompt for a download
		// instead of starting the store.
		host.command(asList("install", "lginstall"));
		host.command(asList("am", "start", "-a", "com.lge.wman.action_app_market"));
		assertTrue(host.screen().toString(), host.screen().contains("Download Watch Store?"));

		// Tapping Yes runs the download and install within this one command, so a single output
		// holds both the install line and the store start.
		String did = did("tap", "Yes");

		assertTrue(did, did.contains("installed: com.lge.lgworld") && did.contains(STORE_STARTED));
		// The store that ends up installed is expected to have versionCode 1.
		assertEquals(1, host.app().getPackageManager().getPackageInfo("com.lge.lgworld", 0).versionCode);
	}

	@Test
	public void storeInstallMakesTheInstallerRemoveItsDownload() {
		// The data word at index 5 is filled in for each case; asList returns a fixed-size list
		// backed by the array, so set() works where add() would throw.
		List<String> words = asList("am", "broadcast", "-a", "android.intent.action.PACKAGE_ADDED", "-d", "package:");

		words.set(5, "package:com.lge.lgworld");
		// Only the store's own package being added makes the installer send remove_download_file;
		// another package, checked next, must not.
		assertTrue(did(words.toArray(new String[0])).contains("broadcast: com.lge.watchstore.remove_download_file"));
		words.set(5, "package:com.lge.app.golf");
		assertFalse(did(words.toArray(new String[0])).contains("remove_download_file"));
	}

	@Test
	public void removingTheDownloadWithoutTheStoreStopsTheInstaller() {
		// (JUnit runs it after the download test: the service's download path is fixed by the first
		// test that loads it.) As on a device, an intent that no installed app handles is not started.
		shadowOf(host.app()).checkActivities(true);
		// The service is created and started directly instead of through Host, so the test holds
		// it and can ask its shadow whether it stopped itself.
		AppInstallService service = Robolectric.buildService(AppInstallService.class).create().startCommand(0, 1).get();

		host.app().sendBroadcast(new Intent(AppInstallService.REMOVE_DOWNLOAD_FILE));
		// The broadcast is delivered on the main looper, which has to be idled before the service
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void watchConnectionIsToldToTheStore() {
		// print() flushes the app's reaction to the connection into mOut; did() is not used
		// because it would issue a command.
		host.connectWatch();
		host.print();

		assertTrue(mOut.toString(), mOut.toString().contains("broadcast: com.lge.lgworld.watch_connected"));
	}
}
