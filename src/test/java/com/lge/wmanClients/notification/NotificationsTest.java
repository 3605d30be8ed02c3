/*
 * Follows notifications from the phone to the watch and back: posting and removing, the watch's
 * open, dismiss, unread, action and reply commands, and notifications given through host.side. It
 * also covers the settings screen and the broadcasts and preferences that switch single apps or
 * the whole feature off. Most tests run the notification-access command first and settle the host
 * before counting the callbacks the watch received.
 */
package com.lge.wmanClients.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;

import org.junit.Test;

import java.util.Arrays;

public class NotificationsTest extends NotificationTestCase {

	@Test
	public void postedNotificationReachesTheWatchAndItsRemovalFollows() {
		run("notification-access");
		host.post(CHAT, 7, notification("Alice", "Lunch at noon?").build());
		host.settle();

		assertEquals(1, shown("Alice").size());
		PeerIntent shown = shown("Alice").get(0);
		assertEquals("Lunch at noon?", extra(shown, "message"));
		assertEquals("chat", extra(shown, "appName"));
		assertEquals(CHAT, extra(shown, "packageName"));
		assertEquals(7, extra(shown, "notificationId"));

		run("remove", CHAT, "7");
		assertEquals(1, removed().size());
		assertEquals(7, extra(removed().get(0), "notificationId"));
	}

	@Test
	public void watchOpensClearsAndResendsThePhonesNotifications() {
		run("notification-access");
		host.post(CHAT, 1, notification("Bob", "Are you there?").build());
		host.settle();

		run("watch", "notification", "open");
		// The output doubles as the failure message, so a failing run shows what was started
		// instead.
		assertTrue(mOut.toString(), mOut.toString().contains("intent started: android.intent.action.MAIN com.example.chat/.Main"));

		host.post(CHAT, 2, notification("Carol", "Call me").build());
		host.settle();
		// Two notifications are active here; after dismiss, one remove callback has gone out and
		// Bob's, posted first, is the one left active.
		run("watch", "notification", "dismiss");
		assertEquals(1, removed().size());
		assertEquals("Bob", host.listener().getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE));

		run("watch", "notification", "unread");
		// Bob's first launch callback plus the one sent again by unread makes two.
		assertEquals(2, shown("Bob").size());
	}

	@Test
	public void anotherAppsBroadcastDoesNotResendTheNotifications() throws Exception {
		run("notification-access");
		host.post(CHAT, 1, notification("Bob", "Are you there?").build());
		run("install", "com.example.other");
		// The broadcast carries the unread action but comes from another installed package's
		// context, so the count must stay at the single first showing.
		host.app().createPackageContext("com.example.other", 0).sendBroadcast(new Intent("com.lge.watch.WATCH_COMMON_ACTION_BUILT_INcom.lge.app.remotenotification")
				.putExtra("com.lge.wman.CALLBACK_KEY_ACTION", "com.lge.p2pclients.notification.send.unread"));
		// One settle covers both the post and the broadcast.
		host.settle();
		assertEquals(1, shown("Bob").size());
	}

	@Test
	public void resentNotificationsLeaveOutTheExcludedPackages() {
		run("notification-access");
		run("install", "com.android.settings");
		host.post("com.android.settings", 1, notification("Settings", "Finish setting up").build());
		host.post(CHAT, 2, notification("Bob", "Are you there?").build());
		host.settle();

		run("watch", "notification", "unread");
		assertEquals(2, shown("Bob").size());
		// The settings notification never reaches the watch, neither when posted nor when unread
		// resends the rest.
		assertEquals(0, shown("Settings").size());
	}

	@Test
	public void watchFiresTheNotificationsAction() {
		run("notification-access");
		run("post", CHAT, "1", "Bob", "Are", "you", "there?", "--action", "Archive", "--reply", "Reply");
		// Action index 0 is expected to fire Archive, the first action given, which shows in the
		// host's event log as an ARCHIVE broadcast for id 1.
		run("watch", "notification", "action", "0");
		assertTrue(host.events().toString(), host.events().contains(CHAT + " receives: com.example.chat.ARCHIVE id=1"));
	}

	@Test
	public void watchsVoiceReplyReachesTheAppThroughItsReplyAction() {
		run("notification-access");
		run("post", CHAT, "1", "Bob", "Are", "you", "there?", "--action", "Archive", "--reply", "Reply");
		// The reply words are expected to arrive joined as one string through the REPLY action.
		run("watch", "notification", "reply", "On", "my", "way");
		assertTrue(host.events().toString(), host.events().contains(CHAT + " receives: com.example.chat.REPLY id=1 with the reply \"On my way\""));
	}

	@Test
	public void otherAppsShowNotificationsOnTheWatchOnly() {
		run("notification-access");
		// Notifications given through host.side are expected to reach the watch too, under their
		// own package, and side with a null notification later brings one remove callback.
		host.side("com.example.fit", 3, notification("Steps", "Goal reached").build());
		host.settle();
		assertEquals(1, shown("Steps").size());
		assertEquals("com.example.fit", extra(shown("Steps").get(0), "packageName"));

		run("watch", "notification", "open");
		assertTrue(mOut.toString(), mOut.toString().contains("com.example.fit/.Main"));

		host.side("com.example.fit", 3, null);
		host.settle();
		assertEquals(1, removed().size());
	}

	@Test
	public void settingsScreenTurnsNotificationsOffAndLeavesAppsOut() {
		run("notification-access");
		run("install", CHAT);
		run("install", "com.example.mail");
		run("am", "start", "-a", "com.lge.wman.action_notifications");
		assertTrue(host.screen().toString(), host.screen().containsAll(Arrays.asList("layout_switch [x]", "- chat [x]",
				"- mail [x]")));
		// looking at the menu again makes it no more: the switch is not written to the watch again
		int written = watch.getLog().size();
		host.menu();
		// The log size is taken before the menu is drawn again; the failure message lists any
		// entries written since.
		assertEquals(watch.getLog().subList(written, watch.getLog().size()).toString(), written, watch.getLog().size());

		// Unticking chat stops only chat: Dave stays off the watch while mail's Erin still goes.
		run("tap", "chat");
		host.post(CHAT, 1, notification("Dave", "Hi").build());
		host.post("com.example.mail", 2, notification("Erin", "Invoice").build());
		host.settle();
		assertEquals(0, shown("Dave").size());
		assertEquals(1, shown("Erin").size());

		// The master switch stops every app, is written to the watch as "false", and leaves mail
		// ticked but shown as disabled.
		run("tap", "layout_switch");
		host.post("com.example.mail", 3, notification("Frank", "Report").build());
		host.settle();
		assertEquals(0, shown("Frank").size());
		assertEquals("false", watch.getPhoneProperty("wm", "notification_action_switch"));
		assertTrue(host.screen().toString(), host.screen().contains("- mail (disabled) [x]"));
	}

	@Test
	public void internetDeliveryWaitsForTheWatchsEula() {
		// While the watch's EULA is not accepted, choosing internet delivery queries the watch's
		// system settings and opens the web app container instead of turning the option on.
		run("watch", "setting", "eulaAccepted", "false");
		run("notification-access");
		run("am", "start", "-a", "com.lge.wman.action_notifications");
		run("tap", "Over the internet");

		assertTrue(watch.getLog().toString().contains("luna palm://com.webos.settingsservice/getSystemSettings"));
		assertEquals("com.lge.swp.mashup.container.activity.WebAppContainerActivity", host.top().getClass().getName());
		assertFalse("true".equals(watch.getPhoneProperty("wm", "notification_cloud_checkbox")));

		run("back");
		// Once the EULA acceptance broadcast arrives, the option is ticked on screen and the watch
		// property becomes "true".
		run("am", "broadcast", "-a", "com.lge.action.EULA_ACCEPTED");
		assertTrue(host.screen().toString(), host.screen().toString().contains("Over the internet When the watch is not connected, "
				+ "notifications reach it over the internet. [x]"));
		assertEquals("true", watch.getPhoneProperty("wm", "notification_cloud_checkbox"));
	}

	@Test
	public void appChoicesFollowInstallsAndRemoteSwitches() {
		SharedPreferences prefs = host.app().getSharedPreferences("notification_pref", Context.MODE_PRIVATE);
		// the apps-list service ran when the watch connected
		assertTrue(prefs.getBoolean("com.android.mms", false));

		run("install", CHAT);
		assertTrue(prefs.getBoolean(CHAT, false));
		// Uninstalling removes the key rather than setting it to false.
		run("uninstall", CHAT);
		assertFalse(prefs.contains(CHAT));

		// Each turn-off request clears its own preference and is written to the watch as "false".
		run("am", "broadcast", "-a", "com.lge.wman.request_turn_off_notification");
		run("am", "broadcast", "-a", "com.lge.wman.request_turn_off_call_notification");
		assertFalse(prefs.getBoolean("notification_action_switch", true));
		assertFalse(prefs.getBoolean("com.lge.app.calllink", true));
		assertEquals("false", watch.getPhoneProperty("wm", "notification_action_switch"));
		assertEquals("false", watch.getPhoneProperty("wm", "com.lge.app.calllink"));
	}

	@Test
	public void oneNumberServiceTakesCallsAndMessagesOffTheWatchAndIsAskedForThreeTimes() {
		SharedPreferences prefs = host.app().getSharedPreferences("notification_pref", Context.MODE_PRIVATE);
		run("am", "broadcast", "-a", "lgt.call.intent.action.CONNECT_ONENUMBER");
		assertFalse(prefs.getBoolean("com.android.mms", true));
		assertFalse(prefs.getBoolean("com.android.phone", true));

		// Counted as a difference because a check broadcast may already have gone out; three
		// failures are expected to ask only twice more.
		int asked = checks();
		for (int i = 0; i < 3; i++) {
			run("am", "broadcast", "-a", "lgt.call.intent.action.ONENUMBER_CHECK_FAIL");
		}
		assertEquals(2, checks() - asked);
	}

	/**
	 * Counts every broadcast the application has sent so far, as Robolectric records them, whose
	 * action is the one-number check.
	 */
	private int checks() {
		int checks = 0;
		for (Intent broadcast : shadowOf(host.app()).getBroadcastIntents()) {
			checks += "com.lge.wman.CHECK_ONENUMBER_SERVICE".equals(broadcast.getAction()) ? 1 : 0;
		}
		return checks;
	}
}
