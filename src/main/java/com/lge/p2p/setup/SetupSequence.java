/*
 * Drives Bluetooth pairing as the Sequence behind a PhaseDriver of SetupPhase. start turns
 * Bluetooth on if it is off and waits for the state broadcast. It then either selects the stored
 * peer address or runs discovery, which collects compatible devices into the candidate map; when
 * discovery finishes it posts the candidates, ends with PEER_NOT_FOUND when there are none, or
 * selects the only one. A selection goes out as a PeerSelected event, which this object also
 * receives; that moves the run to connecting, and the connection events then end it with success
 * or failure. Every phase that ends the run goes through end, which removes the receivers and the
 * EventBus registration before posting it.
 */
package com.lge.p2p.setup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.module.Policies;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.transport.bluetooth.SetupDeviceNamePolicy;
import com.lge.p2p.utils.Logging;

import java.util.LinkedHashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Pairing: Bluetooth discovery lists the watches whose names the SetupDeviceNamePolicy accepts; a
 * single one is taken at once, from several the user selects one; then the link connects to it.
 */
public class SetupSequence implements PhaseDriver.Sequence<SetupPhase> {
    private final boolean mKnownPeer;
    private PhaseDriver<SetupPhase> mDriver;
    /**
     * Display name to Bluetooth address, in discovery order; a repeated display name keeps its
     * first position but takes the latest address.
     */
    private final Map<String, String> mCandidates = new LinkedHashMap<String, String>();
    /**
     * Set once a peer is selected. Only while it is set do connection events end the run, and
     * proceed leaves the run alone.
     */
    private boolean mConnecting = false;

    private final BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                // Falls back to the device's own name when the broadcast carries none.
                if (name == null && device != null) {
                    name = device.getName();
                }
                SetupDeviceNamePolicy policy = Policies.getPolicy(context, SetupDeviceNamePolicy.class);
                // A device is skipped when it is missing, when no policy is available, or when the
                // policy rejects its name.
                if (device != null && policy != null && policy.isDiscoveredNameCompatible(name)) {
                    mCandidates.put(policy.getDisplayableDiscoveredName(name, device.getAddress()),
                            device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                onSearchFinished();
            }
        }
    };

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                // Waits only for STATE_ON, and only once: the receiver is removed before start
                // runs again, and start now finds the adapter enabled.
                mDriver.getContext().unregisterReceiver(this);
                start(mDriver);
            }
        }
    };

    /**
     * With knownPeer the search is skipped and the link connects to the watch paired before.
     */
    private SetupSequence(boolean knownPeer) {
        mKnownPeer = knownPeer;
    }

    public static SetupSequence getSetupSequence(boolean knownPeer) {
        return new SetupSequence(knownPeer);
    }

    @Override
    public void start(PhaseDriver<SetupPhase> driver) {
        mDriver = driver;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off, so enabling is requested and start returns; the run resumes from
        // mStateReceiver. If enable is refused, the run ends with BLUETOOTH_FAILURE, and end also
        // unregisters the state receiver.
        if (adapter != null && !adapter.isEnabled()) {
            driver.getContext().registerReceiver(mStateReceiver,
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            if (!adapter.enable()) {
                end(SetupPhase.BLUETOOTH_FAILURE);
            }
            return;
        }
        // Reached with either a null adapter or an enabled one; a null adapter ends the run with
        // BLUETOOTH_FAILURE.
        if (adapter == null || (!adapter.isEnabled() && !adapter.enable())) {
            end(SetupPhase.BLUETOOTH_FAILURE);
            return;
        }
        String knownAddress = Properties.fromPeer(driver.getContext()).getString(Properties.BLUETOOTH_ADDRESS, null);
        // The stored address is used only for a known-peer run; when none is stored, the run falls
        // back to discovery.
        if (mKnownPeer && knownAddress != null) {
            select(knownAddress);
        } else {
            search();
        }
    }

    @Override
    public void proceed(PhaseDriver<SetupPhase> driver) {
        // Restarts the search unless a selected peer is being connected.
        if (!mConnecting) {
            search();
        }
    }

    @Override
    public void stop(PhaseDriver<SetupPhase> driver) {
        end(SetupPhase.SETUP_CANCELED);
    }

    private void search() {
        Context context = mDriver.getContext();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Old candidates are dropped, and stopSearch removes any earlier registration and
        // discovery, so the receiver is registered only once.
        mCandidates.clear();
        stopSearch();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(mDiscoveryReceiver, filter);
        mDriver.post(SetupPhase.PEER_SEARCHING, false);
        // A refused discovery ends the run, and end's stopSearch unregisters the receiver that was
        // just registered.
        if (!adapter.startDiscovery()) {
            end(SetupPhase.BLUETOOTH_FAILURE);
        }
    }

    private void stopSearch() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // which lets stopSearch be called at any time.
        try {
            mDriver.getContext().unregisterReceiver(mDiscoveryReceiver);
        } catch (IllegalArgumentException e) {
            // was not searching
        }
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    private void onSearchFinished() {
        Logging.d("candidates", mCandidates);
        stopSearch();
        // Posts a copy, so later clears of mCandidates do not change what subscribers received.
        // With two or more candidates nothing else happens here; the run waits for a PeerSelected
        // event.
        EventBus.getDefault().post(new BluetoothEvent.PeerCandidateFound(new LinkedHashMap<String, String>(mCandidates)));
        if (mCandidates.isEmpty()) {
            end(SetupPhase.PEER_NOT_FOUND);
        } else if (mCandidates.size() == 1) {
            // Exactly one candidate: its address is selected without asking.
            select(mCandidates.values().iterator().next());
        }
    }

    private void select(String btAddress) {
        // Selecting only posts the event; this object's PeerSelected handler moves the run to
        // connecting, whoever posts it.
        EventBus.getDefault().post(new BluetoothEvent.PeerSelected(btAddress));
    }

    private void end(SetupPhase phase) {
        // mDriver is null if end runs before start has ever set it; then nothing is unregistered
        // or posted.
        if (mDriver != null) {
            stopSearch();
            try {
                mDriver.getContext().unregisterReceiver(mStateReceiver);
            } catch (IllegalArgumentException e) {
                // was not waiting for Bluetooth
            }
        }
        mConnecting = false;
        // Unregistering keeps connection events from reaching a finished run; start registers
        // again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mDriver != null) {
            mDriver.post(phase, true);
        }
    }

    public void onEvent(BluetoothEvent.PeerSearch event) {
        search();
    }

    public void onEvent(BluetoothEvent.PeerSearchStop event) {
        stopSearch();
    }

    /**
     * The link is not opened here; the run only records that it is connecting and posts
     * PEER_CONNECTING.
     */
    public void onEvent(BluetoothEvent.PeerSelected event) {
        stopSearch();
        mConnecting = true;
        mDriver.post(SetupPhase.PEER_CONNECTING, false);
    }

    public void onEvent(ConnectionEvent.Connected event) {
        // Connection events outside a connecting run are ignored. On success, CONNECTION_SUCCESS
        // is posted without ending the run, and then SETUP_END ends it.
        if (mConnecting) {
            mDriver.post(SetupPhase.CONNECTION_SUCCESS, false);
            end(SetupPhase.SETUP_END);
        }
    }

    public void onEvent(ConnectionEvent.ConnectionFailed event) {
        if (mConnecting) {
            end(SetupPhase.CONNECTION_FAILURE);
        }
    }
}
