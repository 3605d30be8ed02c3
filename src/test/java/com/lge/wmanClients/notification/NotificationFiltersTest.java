/*
 * Checks which posted notifications get a launch callback to the watch, changing one condition at
 * a time: a flag, local-only, the posting package, a preference switch, or whether the keyguard is
 * locked. reaches() posts through the host, settles it and looks for its own title. Each call
 * takes a fresh id and title, so an earlier post can never make a later check pass.
 */
package com.lge.wmanClients.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;

/**
 * Which posted notifications go to the watch: the flags of the notification and the phone in use.
 */
public class NotificationFiltersTest extends NotificationTestCase {
	/**
	 * Shared by the id and the title: the first post gets id 1 and title "n1", the next gets 2 and
	 * "n2".
	 */
	private int mId = 0;

	@Before
	public void allowAccess() {
		run("notification-access");
	}

	private boolean reaches(String packageName, Notification.Builder builder, int flags) {
		Notification notification = builder.build();
		// OR-ing keeps the flags that build() set and adds flags the builder has no setter for,
		// such as FLAG_NO_CLEAR.
		notification.flags |= flags;
		String title = "n" + ++mId;
		notification.extras.putString(Notification.EXTRA_TITLE, title);
		host.post(packageName, mId, notification);
		host.settle();
		return !shown(title).isEmpty();
	}

	private boolean reaches(Notification.Builder builder) {
		return reaches(CHAT, builder, 0);
	}

	private static Notification.Builder plain() {
		return notification("", "text");
	}

	@Test
	public void ongoingProgressFixedAndLocalNotificationsStayOnThePhone() {
		assertTrue(reaches(plain()));
		assertFalse(reaches(plain().setOngoing(true)));
		assertFalse(reaches(plain().setProgress(100, 0, true)));
		assertFalse(reaches(CHAT, plain(), Notification.FLAG_FOREGROUND_SERVICE));
		assertFalse(reaches(CHAT, plain(), Notification.FLAG_NO_CLEAR));
		assertFalse(reaches(plain().setLocalOnly(true)));
		// the phone's own missed calls are local only, and go all the same
		assertTrue(reaches("com.android.phone", plain().setLocalOnly(true), 0));
	}

	@Test
	public void switchesAndThePhoneInUseDecide() {
		SharedPreferences prefs = host.app().getSharedPreferences("notification_pref", Context.MODE_PRIVATE);
		assertTrue(reaches("com.example.mail", plain(), 0));

		// With this preference off, a mail notification no longer goes to the watch, but once the
		// keyguard is locked it goes again.
		prefs.edit().putBoolean("notification_limit_checkbox", false).commit();
		assertFalse(reaches("com.example.mail", plain(), 0));
		shadowOf(host.app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
		assertTrue(reaches("com.example.mail", plain(), 0));
	}
}
