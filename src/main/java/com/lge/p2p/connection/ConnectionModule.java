/*
 * Keeps the single Bluetooth link to the watch and drives it from EventBus events. Blocking work
 * (connecting, handshakes, polling attempts) runs on the "p2p-link" handler thread, while the main
 * handler times retries and defers work until other subscribers have run. mConnected and mPolling
 * are volatile flags read from any thread, and mLink is swapped only under the object's lock. The
 * ApplicationCreated event must come first because it creates the handler and the flows that every
 * other path uses. Incoming messages arrive through onMessage, and the end of a link through
 * onClosed, which polls again while the link is switched on.
 */
package com.lge.p2p.connection;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lge.p2p.P2pService;
import com.lge.p2p.connection.handshake.Handshake;
import com.lge.p2p.connection.handshake.HandshakeEvent;
import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.FileEvent;
import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.flow.FileFlow;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.flow.IntentFlow;
import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.IModule;
import com.lge.p2p.module.Policies;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.PropertiesEvent;
import com.lge.p2p.properties.PropertyAuthorityPolicy;
import com.lge.p2p.properties.PropertyProvider;
import com.lge.p2p.transport.bluetooth.BluetoothLink;
import com.lge.p2p.transport.bluetooth.BluetoothUuidPolicy;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.ReturnValue;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerMessage;

import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * The link to the watch. QPairOnByUser turns it on: it connects to the paired watch and, while it
 * cannot, polls for it; QPairOffByUser turns it off (and with a reset forgets the watch). Setup
 * connects once to the watch it selected. A new link is up after both handshakes are accepted.
 */
public class ConnectionModule implements IModule<IConnection>, IConnection, BluetoothLink.Listener {
    /**
     * With 60 attempts, polling waits 59 gaps of 5 s between them, about five minutes, plus the
     * time each connect takes.
     */
    static final long POLLING_INTERVAL = 5 * 1000;
    static final int POLLING_ATTEMPTS = 60;

    private final Application mApplication;
    private Handler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BluetoothLink mLink;
    /**
     * Written on the link thread and read from binder and main threads, hence volatile.
     */
    private volatile boolean mConnected = false;
    private volatile boolean mPolling = false;
    private int mPollingAttempts;
    /**
     * Holds the previous availability so each AvailabilityChanged event carries both the old and
     * new values.
     */
    private boolean mAvailable = false;
    private IntentFlow mIntentFlow;
    private FileFlow mFileFlow;

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any adapter state broadcast makes the module read the adapter state again and post
            // it.
            updateAvailability();
        }
    };

    private final Runnable mConnectAttempt = new Runnable() {
        @Override
        public void run() {
            // The address is read again on each attempt. A missing address, as after a reset, ends
            // the attempt without scheduling another one.
            String address = Properties.fromPeer(mApplication).getString(Properties.BLUETOOTH_ADDRESS, null);
            // These checks also drop an attempt queued before turnOff, a refusal, or a link made
            // through PeerSelected.
            if (!mPolling || mConnected || address == null) {
                return;
            }
            if (!connect(address)) {
                // For example, when attempt 60 fails the counter reaches 60 and polling ends;
                // ConnectionFailed is still posted, but no further attempt is scheduled.
                if (++mPollingAttempts >= POLLING_ATTEMPTS) {
                    mPolling = false;
                }
                EventBus.getDefault().post(new ConnectionEvent.ConnectionFailed());
                if (mPolling) {
                    mMainHandler.postDelayed(mNextAttempt, POLLING_INTERVAL);
                }
            }
        }
    };

    /**
     * The next attempt is timed on the main looper, whose clock the whole app shares.
     */
    private final Runnable mNextAttempt = new Runnable() {
        @Override
        public void run() {
            // Hands the attempt back to the link thread so the blocking connect never runs on the
            // main thread.
            mHandler.post(mConnectAttempt);
        }
    };

    public ConnectionModule(Application application) {
        mApplication = application;
    }

    @Override
    public IConnection getInterface() {
        return this;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isPolling() {
        return mPolling;
    }

    public IntentFlow getIntentFlow() {
        return mIntentFlow;
    }

    public FileFlow getFileFlow() {
        return mFileFlow;
    }

    public void onEvent(ApplicationCreated created) {
        HandlerThread thread = new HandlerThread("p2p-link");
        thread.start();
        // Every other path depends on mHandler and the flows created here.
        mHandler = new Handler(thread.getLooper());
        mIntentFlow = new IntentFlow(mApplication, this);
        mFileFlow = new FileFlow(mApplication, this);
        // A stored true from an earlier run of the process would be stale.
        setLocal(Properties.IS_CONNECTED, false);
        mApplication.registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        updateAvailability();
        // The link is switched on at startup only when setup has finished and the user left it on.
        if (Properties.isInitialSetupComplete(mApplication) && Properties.isQPairOn(mApplication)) {
            turnOn();
        }
    }

    public void onEvent(PeerServiceEvent.QPairOnByUser event) {
        // Saved first, so that onClosed and the next startup know the link should be on.
        Properties.fromLocal(mApplication).edit().putBoolean(Properties.QPAIR_ON, true).commit();
        turnOn();
    }

    public void onEvent(final PeerServiceEvent.QPairOffByUser event) {
        // after the other subscribers, so that a last message to the peer is sent before the link closes
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The second hop puts turnOff on the link thread, after any attempt already queued
                // there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        turnOff(event.doReset);
                    }
                });
            }
        });
    }

    public void onEvent(final BluetoothEvent.PeerSelected event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    // already linked: answered as a link just made
                    EventBus.getDefault().post(new ConnectionEvent.Connected());
                } else if (!connect(event.btAddress)) {
                    EventBus.getDefault().post(new ConnectionEvent.ConnectionFailed());
                }
            }
        });
    }

    /**
     * The link closes once P2pService has stopped, so that the Disconnected that follows no longer
     * refreshes the service's notification, which would take the user-disconnect notice away.
     */
    public void onEvent(P2pEvent.StateChanged event) {
        if (!event.on) {
            // after the other subscribers, the notifier among them
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    closeLink();
                }
            });
        }
    }

    public void onEvent(FlowEvent.Send event) {
        send(event.message.getMessage());
    }

    public void onEvent(HandshakeEvent.RefusalNotedByUser event) {
        // Queued and delayed attempts see the cleared flag and stop.
        mPolling = false;
    }

    public void onEvent(FileEvent.Cancel event) {
        mFileFlow.cancel(event.reqId);
    }

    public void onEvent(PropertiesEvent.PropertyChanged event) {
        // Only local changes go to the peer. Changes that came from the peer are posted by
        // onPeerProperty with isLocal false, so they are not echoed back.
        if (!event.isLocal || !mConnected) {
            return;
        }
        // The key is split at its first slash: "app/volume" gives appId "app" and key "volume".
        int slash = event.propertiesKey.indexOf('/');
        String appId = event.propertiesKey.substring(0, slash);
        String key = event.propertiesKey.substring(slash + 1);
        Object value = Properties.from(mApplication, true, appId).getAll().get(key);
        PeerIntentProtocol.Property.Builder property = PeerIntentProtocol.Property.newBuilder()
                .setFromLocal(true).setAppId(appId).setKey(key);
        // A removed key is sent without a value, and the receiving side's onPeerProperty then
        // stores null.
        if (value != null) {
            property.setValue(String.valueOf(value));
        }
        send(PeerMessage.newBuilder().setType(PeerMessage.Type.PROPERTY).setProperty(property).build());
    }

    private void turnOn() {
        mApplication.startService(new Intent(mApplication, P2pService.class));
        // While already connected or polling, only the service is started again.
        if (!mConnected && !mPolling) {
            mPolling = true;
            mPollingAttempts = 0;
            // from the link's thread, after the poster of QPairOnByUser has drawn its own state
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new BluetoothEvent.PollingStart());
                }
            });
            // The first attempt runs at once; later ones come through mNextAttempt after
            // POLLING_INTERVAL.
            mHandler.post(mConnectAttempt);
        }
    }

    private void turnOff(boolean reset) {
        Logging.i("link off, reset=" + reset);
        Properties.fromLocal(mApplication).edit().putBoolean(Properties.QPAIR_ON, false).commit();
        mPolling = false;
        // Both the pending delay and the queued attempt are removed; an attempt already running is
        // not interrupted.
        mMainHandler.removeCallbacks(mNextAttempt);
        mHandler.removeCallbacks(mConnectAttempt);
        if (reset) {
            // A reset also clears every peer property, including BLUETOOTH_ADDRESS, so later
            // attempts find no address until setup selects a watch again.
            Properties.fromLocal(mApplication).edit().remove(Properties.SETUP_COMPLETE).commit();
            Properties.fromPeer(mApplication).edit().clear().commit();
        }
        // Stopping the service makes P2pService post StateChanged(false), which leads to
        // closeLink.
        mApplication.stopService(new Intent(mApplication, P2pService.class));
    }

    /**
     * Opens a link to the watch and runs the handshake; on the link's thread.
     */
    private boolean connect(String address) {
        BluetoothLink link = null;
        try {
            link = BluetoothLink.connect(address, Policies.getPolicy(mApplication, BluetoothUuidPolicy.class).getUuid());
            // Each side sends its handshake and reads the peer's, then sends its verdict and reads
            // the peer's; both verdicts must be OK.
            link.write(PeerMessage.newBuilder().setType(PeerMessage.Type.HANDSHAKE)
                    .setHandshake(Handshake.build(mApplication)).build());
            PeerMessage peerHandshake = link.read();
            if (peerHandshake == null || peerHandshake.getType() != PeerMessage.Type.HANDSHAKE) {
                throw new IOException("no handshake");
            }
            ReturnValue result = Handshake.check(mApplication, peerHandshake.getHandshake());
            link.write(PeerMessage.newBuilder().setType(PeerMessage.Type.HANDSHAKE_RESULT)
                    .setHandshakeResult(PeerIntentProtocol.HandshakeResult.newBuilder().setReturnValue(result.ordinal()))
                    .build());
            PeerMessage peerResult = link.read();
            if (result != ReturnValue.OK || peerResult == null
                    || peerResult.getHandshakeResult().getReturnValue() != ReturnValue.OK.ordinal()) {
                Logging.w("handshake refused: " + result);
                // A refusal stops polling, while an IOException leaves polling running for the
                // next try.
                mPolling = false;
                link.close();
                return false;
            }
        } catch (IOException e) {
            Logging.w("connect to " + address + " failed: " + e);
            if (link != null) {
                link.close();
            }
            return false;
        }
        // The address is remembered so later polls reconnect to this watch.
        Properties.fromPeer(mApplication).edit().putString(Properties.BLUETOOTH_ADDRESS, address).commit();
        // The link, the connected flag and the end of polling are published together, so send,
        // closeLink and onClosed see the same state.
        synchronized (this) {
            mLink = link;
            mConnected = true;
            mPolling = false;
        }
        // Reading starts only after mLink is set, so that onClosed's identity check matches this
        // link.
        link.startReading(this);
        setLocal(Properties.IS_CONNECTED, true);
        Logging.i("connected to " + address);
        EventBus.getDefault().post(new ConnectionEvent.Connected());
        return true;
    }

    private void closeLink() {
        BluetoothLink link;
        synchronized (this) {
            link = mLink;
        }
        if (link != null) {
            link.close();
        }
    }

    @Override
    public void onMessage(BluetoothLink link, PeerMessage message) {
        switch (message.getType()) {
            case INTENT:
                mIntentFlow.onReceive(message.getIntent());
                break;
            case FILE_SEGMENT:
            case FILE_RESULT:
            case FILE_CANCEL:
                mFileFlow.onReceive(message);
                break;
            case PROPERTY:
                onPeerProperty(message.getProperty());
                break;
            default:
                Logging.w("unexpected " + message.getType());
        }
    }

    @Override
    public void onClosed(BluetoothLink link) {
        synchronized (this) {
            // A late close from an older, replaced link is ignored.
            if (link != mLink) {
                return;
            }
            mLink = null;
            mConnected = false;
        }
        setLocal(Properties.IS_CONNECTED, false);
        mFileFlow.onDisconnected();
        Logging.i("disconnected");
        EventBus.getDefault().post(new ConnectionEvent.Disconnected());
        // While the user leaves the link on, a lost link goes back to polling; after
        // QPairOffByUser the stored flag is false, so no restart happens.
        if (Properties.isQPairOn(mApplication)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    turnOn();
                }
            });
        }
    }

    /**
     * Sends a message to the peer; false when there is no link.
     */
    public boolean send(PeerMessage message) {
        BluetoothLink link;
        synchronized (this) {
            // The reference is copied under the lock, and the write happens outside it so a slow
            // write does not block other threads.
            link = mLink;
        }
        if (link == null) {
            Logging.w("not connected, dropped " + message.getType());
            return false;
        }
        try {
            link.write(message);
            return true;
        } catch (IOException e) {
            Logging.w("send failed: " + e);
            // After a failed write the link is closed rather than reused.
            link.close();
            return false;
        }
    }

    private void onPeerProperty(PeerIntentProtocol.Property property) {
        // The peer's values go to the non-local store for that app id.
        SharedPreferences.Editor editor = Properties.from(mApplication, false, property.getAppId()).edit();
        PropertyProvider.put(editor, property.getKey(), property.hasValue() ? property.getValue() : null).commit();
        notifyProperty(false, property.getAppId(), property.getKey());
        EventBus.getDefault().post(new PropertiesEvent.PropertyChanged(property.getAppId() + "/" + property.getKey(), false));
    }

    private void setLocal(String key, boolean value) {
        Properties.fromLocal(mApplication).edit().putBoolean(key, value).commit();
        notifyProperty(true, Properties.QPAIR_APP_ID, key);
    }

    private void notifyProperty(boolean isLocal, String appId, String key) {
        PropertyAuthorityPolicy policy = Policies.getPolicy(mApplication, PropertyAuthorityPolicy.class);
        if (policy != null) {
            mApplication.getContentResolver().notifyChange(Uri.parse(policy.getPropertySchemeAuthority()
                    + (isLocal ? "/local/" : "/peer/") + appId + "/" + key), null);
        }
    }

    private void updateAvailability() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean available = adapter != null && adapter.isEnabled();
        boolean wasAvailable = mAvailable;
        mAvailable = available;
        // Sticky, so a subscriber that registers later still gets the current availability.
        EventBus.getDefault().postSticky(new ConnectionEvent.AvailabilityChanged(available, wasAvailable));
    }
}
