/*
 * Each test pairs with the watch, then launches and drives the main screens by the text on them.
 * It checks the screen text, the option menu titles, the actions of intents the app started, its
 * broadcasts and its stored properties. Helpers turn the host's started intents, its menu items
 * and the watch's log into plain lists and counts, so assertions compare strings. tap fails at
 * once on a missing label and settles afterwards, so later reads see the screen after the tap's
 * work is done.
 */
package com.lge.wman.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import com.lge.p2p.properties.Properties;
import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;
import com.lge.wman.host.ShadowLinkSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.watch.StandInWatch;

/**
 * The manager's main screens with the stand-in watch: connected, disconnected, connecting and cloud
 * link, their option menus and the dialogs they go through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class, ShadowLinkSocket.class })
public class MainScreensTest {
	private Host host;
	private StandInWatch watch;

	@Before
	public void setUp() {
		host = new Host(System.out);
		// attachWatch returns the watch, so tests can set whether it is present and read its log.
		watch = host.attachWatch();
		host.pair();
	}

	private void tap(String text) {
		// The failure message holds the screen and the text sought, so a missing button shows what
		// was on screen.
		assertTrue(host.screen() + " " + text, host.tap(text));
		host.settle();
	}

	private void connect() {
		host.launch();
		tap("Connect");
		// Afterwards the notification access screen is in front, which is why callers press back
		// before they use the main screen's menu.
		assertTrue(watch.isConnected());
	}

	private List<String> started() {
		List<String> actions = new ArrayList<>();
		// Just the actions are kept, so two intents with the same action appear twice.
		for (Intent intent : host.started()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	private List<String> menu() {
		List<String> titles = new ArrayList<>();
		for (MenuItem item : host.menu()) {
			titles.add(item.getTitle().toString());
		}
		return titles;
	}

	private int disconnectRequests() {
		int count = 0;
		for (String line : watch.getLog()) {
			// Counts the log lines that begin with the disconnect request intent; the menu's
			// Disconnect is expected to send one.
			count += line.startsWith("intent com.lge.wman.request_disconnect") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void connectedScreenNamesTheWatchAndEachButtonStartsItsScreen() {
		connect();
		// the first time connected, the app asks for notification access; the time after, restore
		assertTrue(host.screen().toString(), host.screen().contains("Notification access"));
		host.back();
		// After backing out of notification access, the newest started intent must carry the
		// restore action.
		assertEquals("com.lge.wman.action_restore_watch", started().get(started().size() - 1));
		// Restore can leave its own screen in front, so back is pressed again unless the main
		// activity is on top.
		if (!(host.top() instanceof MainActivity)) {
			host.back();
		}
		assertTrue(host.screen().toString(), host.screen().contains("Connected to W150"));

		// Each screen a button opens is closed again, so the next tap finds the main screen.
		for (String button : new String[] { "Clock", "Apps", "App market", "Settings", "Notifications", "Send file" }) {
			tap(button);
			if (!(host.top() instanceof MainActivity)) {
				host.back();
			}
		}
		List<String> actions = started();
		// Six buttons give seven actions, so the last seven are compared in tap order.
		assertEquals(Arrays.asList("com.lge.wman.action_clock", "com.lge.swp.mashup.action.LIST_APPS",
				"com.lge.wman.action_app_market", "com.lge.swp.mashup.action.LAUNCH_SETTING",
				"com.lge.wman.action_notifications", "com.lge.wman.ACTION_VIEW_SELECT_FILE_TYPE",
				"com.lge.wman.ACTION_SEND_FILE_TO_WATCH_MAIN"), actions.subList(actions.size() - 7, actions.size()));
	}

	@Test
	public void disconnectedScreenConnectsAndCancels() {
		// With the watch not present, Connect stays in connecting until it is cancelled.
		watch.setPresent(false);
		host.launch();
		assertTrue(host.screen().toString(), host.screen().containsAll(Arrays.asList("Disconnected from W150.", "Connect")));

		tap("Connect");
		assertTrue(host.screen().toString(), host.screen().containsAll(Arrays.asList("Connecting to W150…", "Cancel")));

		tap("Cancel");
		assertTrue(host.screen().toString(), host.screen().containsAll(Arrays.asList("Disconnected from W150.", "Connect")));
		// Cancel turns QPair off in the properties as well as putting the screen back.
		assertFalse(Properties.isQPairOn(host.app()));

		// Once the watch is present again, the next Connect succeeds, and this first connection
		// shows notification access.
		watch.setPresent(true);
		tap("Connect");
		assertTrue(watch.isConnected());
		assertTrue(host.screen().toString(), host.screen().contains("Notification access"));
	}

	@Test
	public void cloudLinkShowsUntilTheUserTurnsItOff() {
		// Both cloud flags of the notification client are stored before the launch, so the
		// disconnected screen shows the cloud link and its menu gains the turn-off item.
		Properties.fromLocalNotiClient(host.app()).edit().putBoolean("notification_cloud_checkbox", true)
				.putBoolean("notification_action_switch", true).commit();
		watch.setPresent(false);
		host.launch();
		assertTrue(host.screen().toString(), host.screen().contains("W150 is linked through the cloud."));
		assertEquals(Arrays.asList("Turn off cloud link", "Reset", "Help", "Version"), menu());
		// looking for the watch over Bluetooth leaves the cloud link showing
		tap("Connect");
		assertTrue(host.screen().toString(), host.screen().contains("W150 is linked through the cloud."));

		tap("Turn off cloud link");
		tap("OK");

		// The checkbox is read with a default of true, so a missing key fails just as a value left
		// on would.
		assertFalse(Properties.fromLocalNotiClient(host.app()).getBoolean("notification_cloud_checkbox", true));
		assertTrue(host.screen().toString(), host.screen().containsAll(Arrays.asList("Connecting to W150…", "Cancel")));
		assertEquals(Arrays.asList("Reset", "Help", "Version"), menu());
		int told = 0;
		// Broadcasts are counted by action, so a second one would fail the test just as a missing
		// one would.
		for (Intent intent : shadowOf(host.app()).getBroadcastIntents()) {
			told += "BR_ACTION_DisabledCloudLinkByUserDisconnect".equals(intent.getAction()) ? 1 : 0;
		}
		assertEquals(1, told);
	}

	@Test
	public void versionThenDisconnectFromTheMenu() {
		connect();
		host.back();
		// Connected, the menu begins with Disconnect where the disconnected cloud screen had "Turn
		// off cloud link".
		assertEquals(Arrays.asList("Disconnect", "Reset", "Help", "Version"), menu());

		tap("Version");
		assertTrue(host.screen().toString(), host.screen().contains("Version 1.0"));
		tap("OK");

		// Disconnect asks first; OK sends one disconnect request and stores that the user
		// disconnected, a flag read with a default of false.
		tap("Disconnect");
		assertTrue(host.screen().toString(), host.screen().contains("W150 will be disconnected."));
		tap("OK");

		assertFalse(watch.isConnected());
		assertEquals(1, disconnectRequests());
		assertTrue(host.screen().toString(), host.screen().contains("Disconnected from W150."));
		assertTrue(Properties.fromLocalNotiClient(host.app()).getBoolean("disabledCloudLinkByUserDisconnect", false));
	}

	@Test
	public void resetFromTheMenuForgetsTheWatchAndStartsSetup() {
		connect();
		host.back();

		// While connected, reset shows both the reset line and the disconnect line. OK tells the
		// watch reset=true, clears setup complete and the stored Bluetooth address, and brings up
		// setup's first screen.
		tap("Reset");
		assertTrue(host.screen().toString(), host.screen().containsAll(Arrays.asList(
				"Reset to set up a new watch. Setup starts again.", "W150 will be disconnected.")));
		tap("OK");

		assertFalse(watch.isConnected());
		assertTrue(watch.getLog().toString(), watch.getLog().toString().contains("com.lge.wman.reset=[true]"));
		assertFalse(Properties.isInitialSetupComplete(host.app()));
		assertFalse(Properties.fromPeer(host.app()).contains(Properties.BLUETOOTH_ADDRESS));
		assertTrue(host.screen().toString(), host.screen().contains("Connect new watch"));
	}

	@Test
	public void disconnectedMenuResetsWithoutSecondMessageAndCancelKeepsTheWatch() {
		watch.setPresent(false);
		host.launch();

		// While disconnected, reset shows no disconnect line, and Cancel keeps setup complete and
		// the main screen.
		tap("Reset");
		assertTrue(host.screen().toString(), host.screen().contains("Reset to set up a new watch. Setup starts again."));
		assertFalse(host.screen().toString(), host.screen().contains("W150 will be disconnected."));
		tap("Cancel");

		assertTrue(Properties.isInitialSetupComplete(host.app()));
		assertTrue(host.screen().toString(), host.screen().contains("Disconnected from W150."));
	}

	@Test
	public void notificationAccessSettingsOpensTheListenerSettings() {
		connect();
		tap("Settings");
		assertTrue(started().toString(), started().contains("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
	}

	@Test
	public void aNoticeClosedWithBackActsOnNoLaterDialog() {
		connect();
		// Back closes the notification access notice, so the later user guide OK must open the
		// manual and never the listener settings.
		host.back();
		tap("Help");
		tap("User guide");
		tap("OK");

		assertEquals("android.intent.action.VIEW", started().get(started().size() - 1));
		assertFalse(started().contains("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
	}
}
