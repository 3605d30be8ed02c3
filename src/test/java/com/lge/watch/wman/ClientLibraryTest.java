package com.lge.watch.wman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lge.p2p.events.PeerServiceEvent;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;
import com.lge.watch.impl.PeerInterface;
import com.lge.watch.impl.PeerInterfaceDuplicator;
import com.lge.watch.r1.Peer;
import com.lge.watch.r1.PeerApp;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.ServiceCallback;
import com.lge.wman.api.r1.Watch;
import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;
import com.lge.wman.module.BuiltInClientListModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubs.watch.StandInWatch;

/**
 * Built-in clients reach the watch through the manager, from the app's start with the stand-in watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class })
public class ClientLibraryTest {
	private Host host;
	private StandInWatch watch;

	@Before
	public void setUp() {
		host = new Host(System.out);
		watch = host.attachWatch();
	}

	// Returns the first intent the watch received with this action, or null if the watch received
	// none.
	private PeerIntentProtocol.PeerIntent received(String action) {
		for (PeerIntentProtocol.PeerIntent intent : watch.getReceived()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	// Matches by substring on each host event, so a single event must mention both the action and
	// the service somewhere in its text.
	private boolean started(String action, String service) {
		for (String event : host.events()) {
			if (event.contains(action) && event.contains(service)) {
				return true;
			}
		}
		return false;
	}

	private static class Listener extends PeerApp.MessageListener {
		final List<String> calls = new ArrayList<>();

		@Override
		public void onSendSuccess(Bundle message) {
			calls.add("success " + message.getString("text"));
		}

		@Override
		public void onSendFailure(Bundle message, int errorCode) {
			calls.add("failure " + message.getString("text") + " " + errorCode);
		}
	}

	// Activates a client for webOS under the given app id and subscribes the listener before
	// returning, so the listener is in place before the test sends anything.
	private PeerForWatchManagerClient client(Listener listener) {
		PeerForWatchManagerClient peer = Watch.Link.activateForWebOs(host.app(), "com.lge.service.wlgaccount", null);
		peer.App.addMessageListener(listener);
		return peer;
	}

	@Test
	public void clientMessageReachesTheWatchStamped() {
		host.launchPaired();
		Listener listener = new Listener();
		Bundle message = new Bundle();
		message.putString("text", "hello");
		client(listener).App.sendMessage(message);
		// Waits until the send is reported, success or failure; the checks below then look for the
		// app id and signature stamps in the intent's string extras.
		host.settleUntil(() -> !listener.calls.isEmpty());

		PeerIntentProtocol.PeerIntent intent = received("com.lge.watch.WATCH_COMMON_ACTION");
		assertNotNull(intent);
		String stamps = intent.getStringExtrasList().toString();
		assertTrue(stamps, stamps.contains("com.lge.wman.KEY_ORIGINATING_APP_ID") && stamps.contains("com.lge.service.wlgaccount"));
		assertTrue(stamps, stamps.contains("com.lge.wman.KEY_ORIGINATING_APP_SIGNATURES"));
		assertTrue(listener.calls.toString(), listener.calls.contains("success hello"));
	}

	@Test
	public void messageWithoutTheWatchFailsToItsSender() {
		// The watch is absent before the launch, so the message cannot be delivered and its sender
		// is told of failure with error code 0.
		watch.setPresent(false);
		host.launchPaired();
		Listener listener = new Listener();
		Bundle message = new Bundle();
		message.putString("text", "lost");
		client(listener).App.sendMessage(message);
		host.settleUntil(() -> !listener.calls.isEmpty());

		assertTrue(listener.calls.toString(), listener.calls.contains("failure lost 0"));
	}

	@Test
	public void activatingAgainAfterAFailedActivationActivates() {
		PackageManager pm = host.app().getPackageManager();
		// The provider's info is saved before the provider is removed, so the same provider can be
		// added back after the first activation has failed without it.
		ProviderInfo properties = pm.resolveContentProvider("com.lge.wman.property", 0);
		PeerInterface peer = PeerInterfaceDuplicator.getPeerInterface(new PeerForWman(host.app(), "com.lge.service.wlgaccount"));
		shadowOf(pm).removeProvider(new ComponentName(properties.packageName, properties.name));
		peer.activate(host.app(), null);
		shadowOf(pm).addOrUpdateProvider(properties);

		peer.activate(host.app(), null);

		assertTrue(peer.isActivated());
	}

	@Test
	public void watchMessageConnectionAndPropertyReachTheListenerService() {
		host.launchPaired();
		assertTrue(host.events().toString(), started("com.lge.watch.CONNECTED", "WMListenerService"));

		watch.sendMessage("com.lge.service.wlgaccount", Collections.singletonMap("action", "getAccountInfo"));
		watch.setProperty("com.lge.service.wlgaccount", "state", "ready");
		host.settle();
		assertTrue(host.events().toString(), started("WATCH_COMMON_ACTION_BUILT_INcom.lge.service.wlgaccount", "WMListenerService"));
		assertTrue(host.events().toString(), started("com.lge.watch.PROP_CHANGED", "WMListenerService"));

		watch.disconnect();
		host.settle();
		assertTrue(host.events().toString(), started("com.lge.watch.DISCONNECTED", "WMListenerService"));
	}

	@Test
	public void watchPropertyIsReadThroughTheWatchApi() {
		host.launchPaired();
		// The watch sets the value as the string "1" under qpair, yet the int overload of
		// getPeerProperty reads it back as 1.
		watch.setProperty("qpair", "battery_charger_connected", "1");
		host.settle();

		assertEquals(1, Watch.Properties.getPeerProperty(host.app(), "battery_charger_connected", 0));
		assertEquals("W150", Watch.Properties.getPeerProperty(host.app(), "device_name", "none"));
	}

	// Keeps the return flag and JSON text of a service callback and drops the error code and text;
	// a non-null response is what the tests wait for.
	private static class Answer implements ServiceCallback {
		String response;
		boolean returnValue;

		@Override
		public void onServiceCallback(boolean returnValue, String jsonResponse, int errorCode, String errorText) {
			this.returnValue = returnValue;
			this.response = jsonResponse;
		}
	}

	@Test
	public void lunaCallIsAnsweredByTheWatch() {
		host.launchPaired();
		// The watch's settings service answers any method with returnValue true and a localeInfo,
		// which the call must pass back in its JSON response.
		watch.getWebApps().addService("com.webos.settingsservice", (method, param) ->
				new JSONObject().put("returnValue", true).put("settings", new JSONObject().put("localeInfo", "ko-KR")));
		Answer answer = new Answer();
		Watch.PalmServiceBridge.call(host.app(), "palm://com.webos.settingsservice/getSystemSettings", "{}", answer);
		host.settleUntil(() -> answer.response != null);

		assertTrue(answer.response + watch.getLog(), answer.returnValue);
		assertTrue(answer.response, answer.response.contains("ko-KR"));
	}

	@Test
	public void lunaCallWithFileSendsTheFile() throws IOException {
		host.launchPaired();
		File file = new File(host.app().getFilesDir(), "ring.mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		List<String> calls = new ArrayList<>();
		watch.getWebApps().addService("com.palm.filenotifyd", (method, param) -> {
			calls.add(method);
			return new JSONObject().put("returnValue", true);
		});
		Answer answer = new Answer();
		// The file must reach the watch under its own name in the given directory, with its 3
		// bytes, and the service must see the method storage, the last segment of the palm URI,
		// exactly once.
		Watch.PalmServiceBridge.callWithFile(host.app(), "palm://com.palm.filenotifyd/storage", "{}", "path",
				Uri.fromFile(file), "/media/internal/ringtones", answer);
		host.settleUntil(() -> answer.response != null);

		assertEquals(3, watch.getFile("/media/internal/ringtones/ring.mp3").length);
		assertTrue(answer.returnValue);
		assertEquals(Collections.singletonList("storage"), calls);
	}

	/** Whether the watch was sent a message whose extras hold each of the "name=[value]" pairs. */
	private boolean sent(String... extras) {
		// Each pair must appear in the same log line, so pairs spread over different messages do
		// not count as a match.
		for (String line : watch.getLog()) {
			if (Arrays.stream(extras).allMatch(line::contains)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void anotherAppDoesNotAddItselfToTheBuiltInClients() throws Exception {
		// Installs a second package and broadcasts from its context, so the request to join the
		// built-in clients comes from another app and must leave the list unchanged.
		host.command(Arrays.asList("install", "com.example.other"));
		host.app().createPackageContext("com.example.other", 0).sendBroadcast(new Intent("KEY_ACTION_ADD_PARTNER_APPLICATION_ID")
				.putExtra("PARTNER_APPLICATION_ID", "com.example.other"));
		host.settle();
		assertFalse(BuiltInClientListModule.sApplicationIdList.contains("com.example.other"));
	}

	@Test
	public void sideNotificationOfAClientReachesTheWatch() {
		host.launchPaired();
		// Notification access is granted first, and the notification is flagged for the side
		// channel through its extras before it is posted with id 5.
		host.command(Arrays.asList("notification-access"));
		host.settle();
		NotificationCompat.Builder notification = new NotificationCompat.Builder(host.app())
				.setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle("Run").setContentText("5 km");
		notification.getExtras().putBoolean(NotificationManagerCompat.EXTRA_USE_SIDE_CHANNEL, true);
		Peer.NotificationManager notifications = Peer.NotificationManager.from(host.app());
		notifications.notify(5, notification.build());
		host.settle();
		// The posted notification must reach the watch with the launch callback action, its title
		// and this app's package name; cancelling the same id must then send the remove action
		// with notificationId 5.
		assertTrue(watch.getLog().toString(), sent("CALLBACK_KEY_ACTION=[com.lge.p2pclients.notification.launch]",
				"title=[Run]", "packageName=[com.lge.wman]"));

		notifications.cancel(5);
		host.settle();
		assertTrue(watch.getLog().toString(), sent("CALLBACK_KEY_ACTION=[com.lge.p2pclients.notification.remove]",
				"notificationId=[5]"));
	}
}
