/*
 * Drives PeerForAndroidWear against an in-process data layer in which a second client, watch,
 * plays the paired device. Before each test, activate activates the peer, registers a listener
 * that records callbacks into events and received, connects the watch client and runs the main
 * looper. Each test then acts on one side, runs the queued work with idle, and compares what was
 * recorded.
 */
package com.lge.watch.androidwear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.lge.watch.androidwear.files.SendFileJob;
import com.lge.watch.androidwear.protocols.BundleMessage;
import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** PeerForAndroidWear against the in-process data layer, with a watch node beside this device's. */
@RunWith(RobolectricTestRunner.class)
public class PeerForAndroidWearTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PeerForAndroidWear peer = new PeerForAndroidWear();
    private final List<String> events = new ArrayList<String>();
    private final List<Bundle> received = new ArrayList<Bundle>();
    /**
     * A second client of the data layer under the node name watch; connecting and disconnecting it
     * is how tests make the watch appear and leave.
     */
    private GoogleApiClient watch;

    /**
     * Turns the peer's message callbacks into records: received bundles go to received, and send
     * results go to events tagged with the cmd extra or the error code.
     */
    private final PeerApp.MessageListener listener = new PeerApp.MessageListener() {
        @Override
        public void onReceiveMessage(Bundle message) {
            received.add(message);
        }

        @Override
        public void onSendSuccess(Bundle message) {
            events.add("sent " + message.getString("cmd"));
        }

        @Override
        public void onSendFailure(Bundle message, int errorCode) {
            events.add("failed " + errorCode);
        }
    };

    /**
     * Runs everything queued on the main looper, so work the peer and data layer post there has
     * finished before a test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle command(String cmd) {
        Bundle b = new Bundle();
        b.putString("cmd", cmd);
        return b;
    }

    /**
     * The activation event is removed once it has been checked, so every test starts with events
     * empty and its asserts see only what the test itself caused.
     */
    @Before
    public void activate() {
        peer.activate(context, new PeerLink.ActivationListener() {
            public void onActivated() { events.add("activated"); }
            public void onDeactivated() { }
            public void onActivationFailed() { events.add("activation failed"); }
        });
        peer.addMessageListener(listener);
        watch = DataLayer.newClient(context, "watch");
        watch.connect();
        idle();
        assertTrue(peer.isActivated());
        assertEquals("activated", events.remove(0));
    }

    @Test
    public void messageReachesTheWatchAndReportsSuccess() throws Exception {
        final List<MessageEvent> atWatch = new ArrayList<MessageEvent>();
        Wearable.MessageApi.addListener(watch, atWatch::add);

        // Encoding and decoding must agree: the watch side decodes the raw bytes with
        // BundleMessage.fromByteArray and expects the cmd extra back.
        peer.sendMessage(command("ring"));
        idle();

        Bundle got = new Bundle();
        BundleMessage.fromByteArray(got, atWatch.get(0).getData());
        assertEquals("ring", got.getString("cmd"));
        assertEquals(List.of("sent ring"), events);
    }

    @Test
    public void messageFailsWhenTheWatchLeavesBeforeDelivery() {
        // The send is only queued here; disconnecting before idle makes it run after the watch has
        // gone, which must end in onSendFailure with code 4000 and no success.
        peer.sendMessage(command("ring"));
        watch.disconnect();
        idle();
        assertEquals(List.of("failed 4000"), events);
    }

    @Test
    public void messageFromTheWatchReachesTheListeners() {
        // Sent from the watch to this device's node on the message path, encoded the same way as
        // outgoing messages, so the peer must decode it before calling onReceiveMessage.
        Wearable.MessageApi.sendMessage(watch, DataLayer.LOCAL_NODE_ID, "com.lge.watch.MESSAGE_PATH",
                PeerForAndroidWear.toByteArrayFromBundle(command("find")));
        idle();
        assertEquals("find", received.get(0).getString("cmd"));
    }

    @Test
    public void connectionChangesReachTheListener() {
        peer.addConnectionChangeListener(new PeerLink.ConnectionChangeListener() {
            public void onConnected() { events.add("connected"); }
            public void onDisconnected() { events.add("disconnected"); }
        });
        // Connected straight after activation because the watch client was already connected; only
        // the transitions after the listener is added get recorded, disconnect first and then
        // connect.
        assertTrue(peer.isConnected());
        watch.disconnect();
        idle();
        assertFalse(peer.isConnected());
        watch.connect();
        idle();
        assertEquals(List.of("disconnected", "connected"), events);
    }

    @Test
    public void propertiesAreKeptPerNodeAndAnnounced() {
        peer.addPropertyChangeListener((isLocal, key) -> events.add((isLocal ? "local " : "peer ") + key));
        // Stored with surrounding spaces yet read back below as volume, so the key is matched
        // without them.
        peer.setLocalProperty(" volume ", 7);
        // A data item the watch puts under this path becomes the peer property battery and is kept
        // apart from local properties: each lookup on the wrong side returns its default.
        PutDataMapRequest request = PutDataMapRequest.create("/property/watch/battery");
        request.getDataMap().putInt("battery", 80);
        Wearable.DataApi.putDataItem(watch, request.asPutDataRequest());
        idle();

        assertEquals(7, peer.getLocalProperty("volume", 0));
        assertEquals(0, peer.getLocalProperty("battery", 0));
        assertEquals(80, peer.getPeerProperty("battery", 0));
        assertEquals(0, peer.getPeerProperty("volume", 0));
        assertEquals(List.of("local volume", "peer battery"), events);

        peer.removeLocalProperty("volume");
        idle();
        assertEquals(-1, peer.getLocalProperty("volume", -1));
    }

    @Test
    public void numericPropertiesGiveTheDefaultWhenNotActivated() {
        PeerForAndroidWear inactive = new PeerForAndroidWear();

        assertEquals(5, inactive.getLocalProperty("volume", 5));
        assertEquals(80L, inactive.getPeerProperty("battery", 80L));
    }

    @Test
    public void fileFromTheWatchIsWrittenAndAcknowledged() throws Exception {
        File source = File.createTempFile("photo", ".jpg");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        Bundle info = new Bundle();
        info.putString(PeerApp.KEY_FILE_URL, Uri.fromFile(source).toString());
        info.putString(PeerApp.KEY_FILE_DESTINATION, "Download");
        // SendFileJob runs with the watch client as the sender, so the peer receives the file,
        // writes it into the folder named by KEY_FILE_DESTINATION under the source's name, and
        // passes its URL to onReceiveMessage.
        new SendFileJob(info, watch, new MessageResultCallback() {
            public void onSendSuccess(Bundle message) { }
            public void onSendFailure(Bundle message, int resultCode) { events.add("failed " + resultCode); }
        }).invoke();
        idle();

        File written = new File(Uri.parse(received.get(0).getString(PeerApp.KEY_FILE_URL)).getPath());
        assertEquals("Download", written.getParentFile().getName());
        assertEquals(source.getName(), written.getName());
        assertEquals(3, Files.readAllBytes(written.toPath()).length);
        String status = null;
        // The acknowledgement is a data item written by this device's node, found by the host of
        // its URI, and its status field must read success.
        for (DataItem item : Wearable.DataApi.getDataItems(watch).await()) {
            if (DataLayer.LOCAL_NODE_ID.equals(item.getUri().getHost())) {
                status = DataMapItem.fromDataItem(item).getDataMap().getString("com.lge.wman.KEY_FILE_STATUS");
            }
        }
        assertEquals("com.lge.wman.KEY_FILE_STATUS_SUCCESS", status);
        assertTrue(events.isEmpty());
    }
}
