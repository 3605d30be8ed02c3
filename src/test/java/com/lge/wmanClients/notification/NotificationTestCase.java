/*
 * Helpers for the notification tests: notification() builds a notification with a title, text and
 * small icon. shown() and removed() pick out the launch and remove callbacks the watch received,
 * and shown() keeps only those whose "title" extra equals the given title.
 */
package com.lge.wmanClients.notification;

import android.app.Notification;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.wmanClients.WatchClientTestCase;
import com.lge.wmanClients.notification.applicationList.Constants;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Other apps' notifications and what the watch is shown of them. */
public abstract class NotificationTestCase extends WatchClientTestCase {
	static final String CHAT = "com.example.chat";

	static Notification.Builder notification(String title, String text) {
		return new Notification.Builder(RuntimeEnvironment.getApplication()).setSmallIcon(android.R.drawable.sym_def_app_icon)
				.setContentTitle(title).setContentText(text);
	}

	List<PeerIntent> shown(String title) {
		// A fresh list on each call, empty when nothing matched, so tests can compare its size as
		// posts go on.
		List<PeerIntent> shown = new ArrayList<PeerIntent>();
		for (PeerIntent intent : received("com.lge.wman.CALLBACK_KEY_ACTION", Constants.CALLBACK_ACTION_LAUNCH)) {
			if (title.equals(extra(intent, "title"))) {
				shown.add(intent);
			}
		}
		return shown;
	}

	List<PeerIntent> removed() {
		return received("com.lge.wman.CALLBACK_KEY_ACTION", Constants.CALLBACK_ACTION_REMOVE);
	}
}
