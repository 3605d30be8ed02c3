/*
 * Tests the phone's link to the watch from app start. Each case gets a new Host with a watch
 * attached and launches the app, either fresh or already paired. It then drives setup, loss and
 * return of the watch, disconnects from either side, refused connections and file sending. File
 * cases write files into the app's files directory and send them through a
 * PeerForWatchManagerClient with request id 7. Progress is followed through a Recorder on the
 * default EventBus and through the host's notifications. whenPaused acts from a second thread once
 * the watch has stopped reading mid-file.
 */
package com.lge.p2p.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Bundle;

import com.lge.p2p.events.FileEvent;
import com.lge.p2p.events.FileSendStatusEvent;
import com.lge.p2p.properties.Properties;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;
import com.lge.watch.r1.PeerApp;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;
import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;
import com.lge.wman.ui.utils.DialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPendingIntent;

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
 * The link to the watch, from the app's start with the stand-in watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class })
public class LinkTest {
	private Host host;
	private StandInWatch watch;

	@Before
	public void setUp() {
		host = new Host(System.out);
		watch = host.attachWatch();
	}

	private boolean linkOn() {
		// A missing property counts as off.
		return Properties.fromLocal(host.app()).getBoolean("qpair_on", false);
	}

	private PeerIntentProtocol.PeerIntent received(String action) {
		// Returns the first received message with the action, or null when there is none, so
		// callers can check either way.
		for (PeerIntentProtocol.PeerIntent intent : watch.getReceived()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void setupPairsWithTheWatchFound() {
		host.launch();
		host.tap("Allow");
		host.grant();
		// Setup needs the Allow tap and the granted permissions before it can complete.
		host.settleUntil(() -> Properties.isInitialSetupComplete(host.app()));

		assertTrue(watch.isConnected());
		assertTrue(linkOn());
		// The peer's stored address must be the one the attached watch uses.
		assertEquals(StandInWatch.ADDRESS, Properties.fromPeer(host.app()).getString("bluetooth_address", null));
		host.back(); // the notification-access question
		assertTrue(host.screen().toString(), host.screen().contains("Connected to W150"));
	}

	@Test
	public void reconnectsWhenTheWatchComesBack() {
		host.launchPaired();
		watch.setPresent(false);
		host.settle();
		// While the watch is away, the screen shows a reconnect in progress rather than a dropped
		// link.
		assertTrue(host.screen().toString(), host.screen().contains("Connecting to W150…"));

		watch.setPresent(true);
		// Gives the reconnect attempt clock time to find the watch again.
		host.waitFor(6);

		assertTrue(watch.isConnected());
		assertTrue(host.screen().toString(), host.settleUntil(() -> host.screen().contains("Connected to W150")));
	}

	@Test
	public void disconnectAskedByTheWatchIsNotEchoed() {
		host.launchPaired();
		watch.requestDisconnect(false);
		host.settleUntil(() -> !watch.isConnected());

		assertFalse(linkOn());
		// No request_disconnect goes back to a watch that asked first, and setup stays complete.
		assertEquals(null, received("com.lge.wman.request_disconnect"));
		assertTrue(Properties.isInitialSetupComplete(host.app()));
	}

	@Test
	public void ongoingNotificationDisconnects() throws Exception {
		host.launchPaired();
		Notification ongoing = null;
		// Keeps the last of all posted notifications. With none posted, ongoing stays null and the
		// next line throws.
		for (Notification notification : shadowOf(host.app().getSystemService(android.app.NotificationManager.class))
				.getAllNotifications()) {
			ongoing = notification;
		}
		assertEquals("Connected to W150", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The first action's PendingIntent is fired as a tap on it would fire it.
		ongoing.actions[0].actionIntent.send();
		host.settleUntil(() -> !watch.isConnected());

		assertFalse(linkOn());
		// Here the phone asked, so the watch must receive request_disconnect.
		assertNotNull(received("com.lge.wman.request_disconnect"));
		// the user-disconnect notice stays
		assertNotNull(host.notifications().toString(), shadowOf(host.app().getSystemService(android.app.NotificationManager.class)).getNotification(465));
	}

	@Test
	public void olderWatchIsRefusedWithTheUpdateNotice() {
		// The watch reports critical update version "2", which makes the phone refuse it and show
		// a dialog.
		watch.setCriticalUpdateVersion("2");
		host.launchPaired();
		host.settle();

		assertFalse(watch.isConnected());
		assertEquals(DialogActivity.class, host.top().getClass());
		host.tap("OK");
		assertTrue(host.screen().toString(), host.screen().contains("Disconnected from W150."));
	}

	@Test
	public void watchRefusingTheHandshakeLeavesTheLinkDown() {
		watch.setRefuse(true);
		host.launchPaired();
		host.settle();

		assertFalse(watch.isConnected());
		// The connection module must agree that the link is down, not only the watch.
		assertFalse(Modules.isConnected(host));
		assertTrue(host.screen().toString(), host.screen().contains("Disconnected from W150."));
	}

	private File file(int size) throws IOException {
		// Always writes picture.jpg, replacing any earlier one, filled with size bytes of value 7.
		File file = new File(host.app().getFilesDir(), "picture.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			byte[] data = new byte[size];
			Arrays.fill(data, (byte) 7);
			out.write(data);
		}
		return file;
	}

	private File file(String name, int size) throws IOException {
		File file = new File(host.app().getFilesDir(), name);
		// Builds on file(size), so each call rewrites picture.jpg before moving it to name.
		file(size).renameTo(file);
		return file;
	}

	private Bundle sendFile(File... files) {
		PeerForWatchManagerClient peer = Watch.Link.activateForWebOs(host.app(), "com.lge.wmanClients.sendMediaFile", null);
		Bundle info = new Bundle();
		// The URL names only the first file, while the URI list carries every path. The
		// destination /media/internal is where the watch stores files under their own names.
		info.putString(PeerApp.KEY_FILE_URL, "file://" + files[0].getPath());
		info.putString(PeerApp.KEY_FILE_DESTINATION, "/media/internal");
		// Request id 7 is the id that the cancel case names in FileEvent.Cancel.
		info.putInt("com.lge.wman.KEY_FILE_REQ_ID", 7);
		ArrayList<String> paths = new ArrayList<>();
		for (File file : files) {
			paths.add(file.getPath());
		}
		info.putStringArrayList("com.lge.wman.KEY_FILE_URI_LIST", paths);
		// Turning the send notification on makes the sent and failed counts appear among the
		// notifications.
		info.putBoolean("com.lge.wman.EXTRA_SEND_FILE_NOTI_ENABLE", true);
		peer.App.sendFile(info);
		return info;
	}

	@Test
	public void fileReachesTheWatchWithProgress() throws IOException {
		host.launchPaired();
		Recorder recorder = new Recorder();
		EventBus.getDefault().register(recorder);
		sendFile(file(40000));
		host.settleUntil(() -> watch.getFile("/media/internal/picture.jpg") != null);
		// One more settle after the file appears, so the last status and the summary notification
		// arrive.
		host.settle();

		assertEquals(40000, watch.getFile("/media/internal/picture.jpg").length);
		// A single 40000-byte file must give exactly this status sequence, in this order.
		assertEquals(Arrays.asList(201, 202, 202, 203), recorder.statuses);
		assertTrue(host.notifications().toString(), host.notifications().toString().contains("1 sent, 0 failed"));
	}

	@Test
	public void secondBatchIsCountedOnItsOwn() throws IOException {
		host.launchPaired();
		sendFile(file("one.jpg", 40000), file("two.jpg", 40000));
		host.settleUntil(() -> host.notifications().toString().contains("2 sent, 0 failed"));
		sendFile(file("three.jpg", 40000), file("four.jpg", 40000));
		// After the first batch's 2 sent, the second batch must bring the notification to exactly
		// 4 sent, 0 failed.
		boolean counted = host.settleUntil(() -> host.notifications().contains("Send files to watch: 4 sent, 0 failed"));

		assertTrue(host.notifications().toString(), counted);
	}

	/**
	 * Once the watch has stopped reading mid-file and the main thread waits (it has handed on what it
	 * had, as before a user's tap), does the thing and lets the watch read on; from a thread of its
	 * own, as a write on the main thread waits while the watch does not read.
	 */
	private void whenPaused(Runnable action) {
		Thread main = Thread.currentThread();
		Thread thread = new Thread(() -> {
			try {
				// Waits until the watch has paused and the main thread is no longer RUNNABLE,
				// meaning it is blocked or waiting.
				while (!watch.isPaused() || main.getState() == Thread.State.RUNNABLE) {
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				// An interrupt ends the thread without running the action or resuming the watch.
				return;
			}
			action.run();
			watch.resume();
		});
		// A daemon thread does not keep the JVM alive if the wait never ends.
		thread.setDaemon(true);
		thread.start();
	}

	@Test
	public void cancelledFileStopsAndFails() throws IOException {
		host.launchPaired();
		// The watch stops after one segment, so big.jpg is mid-transfer when the cancel arrives.
		watch.pauseAfterSegments(1);
		whenPaused(() -> EventBus.getDefault().post(new FileEvent.Cancel(7)));
		sendFile(file("big.jpg", 200000), file("next.jpg", 1000));
		host.settleUntil(() -> watch.getLog().contains("file cancelled: /media/internal/big.jpg"));
		host.settle();

		assertEquals(null, watch.getFile("/media/internal/big.jpg"));
		assertEquals(null, watch.getFile("/media/internal/next.jpg"));
		// The cancel fails both files, including next.jpg, which had not started.
		assertTrue(host.notifications().toString(), host.notifications().contains("Send files to watch: 0 sent, 2 failed"));
	}

	@Test
	public void brokenLinkMidFileFailsIt() throws IOException {
		host.launchPaired();
		Recorder recorder = new Recorder();
		EventBus.getDefault().register(recorder);
		watch.pauseAfterSegments(1);
		// Cuts the link while the watch is paused mid-file, so the transfer must report status 204
		// and leave no file.
		whenPaused(() -> watch.disconnect());
		sendFile(file(200000));
		host.settleUntil(() -> recorder.statuses.contains(204));

		assertTrue(recorder.statuses.toString(), recorder.statuses.contains(204));
		assertEquals(null, watch.getFile("/media/internal/picture.jpg"));
	}

	@Test
	public void connectWhileLinkedFindsTheWatchLinked() {
		host.launchPaired();
		// Starts setup from settings while already linked, then asks it to connect.
		host.run("am start -a com.lge.wman.action_start_setup --ez call_settings true");
		host.tap("Connect");
		host.settle();

		assertTrue(host.screen().toString(), host.screen().contains("Connected to W150"));
	}

	public static class Recorder {
		/**
		 * Synchronized, as the send status may be posted from a thread other than the one that
		 * reads the list in settleUntil.
		 */
		final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());

		/**
		 * EventBus delivers each FileSendStatusEvent.Send posted on it to this public onEvent, by
		 * parameter type.
		 */
		public void onEvent(FileSendStatusEvent.Send event) {
			statuses.add(event.transfer_status);
		}
	}

	static class Modules {
		static boolean isConnected(Host host) {
			// Fully qualified because this nested class shares the name Modules; it asks the
			// connection module itself whether the link is up.
			return com.lge.p2p.module.Modules.getModuleInterface(host.app(), IConnection.class).isConnected();
		}
	}
}
