/*
 * Uses a wait/notify handshake on the thread's own monitor. setStatus may be called from any
 * thread: it stores the newest status, raises mStatusChanged and wakes run(). run() clears the
 * flag, copies the status and handles it outside the lock, and handleStatus may call setStatus
 * again to chain the next step. If several statuses are set before the loop wakes, only the last
 * one is handled. setKillSign(true) ends the loop, and the finally block then unregisters the
 * receiver. disconnect and endConnection act only once run() has created the channel.
 */
package com.lge.swp.mashup.connectivity.wifid;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.util.Log;

/**
 * Wi-Fi Direct worker of WifiDirectService. It registers WifiDirectBroadcastReceiver and acts on
 * the status that the service and the receiver set: 102 checks Wi-Fi, 101 turns it on, 20 starts
 * peer discovery, whose success (23) moves on to 104, where WifiDirectConnectionManager hands its
 * ports to the peer. Every status change reaches the listener as event 11; group connection info
 * arrives as event 31 and status 52 or 53.
 */
public class WifiDirectMgrThread extends Thread {
	private static final String TAG = "WifiDirectMgrThread";

	private static final int EVENT_STATUS = 11;
	private static final int EVENT_CONNECTION_INFO = 31;
	private static final int MSG_CONNECTION_INFO = 51;

	private static final int STATUS_START_DISCOVER_PEERS = 20;
	private static final int STATUS_START_DISCOVER_SUCCESS = 23;
	private static final int STATUS_START_DISCOVER_FAIL = 24;
	private static final int STATUS_CONNECTED_AS_GROUP_OWNER = 52;
	private static final int STATUS_CONNECTED_AS_GROUP_CLIENT = 53;
	private static final int STATUS_RESET_WIFI = 101;
	private static final int STATUS_CHECK_WIFI_STATUS = 102;
	private static final int STATUS_WAIT_AFTER_RESET_WIFI = 103;
	private static final int STATUS_WAIT_AFTER_DISCOVER = 104;

	private final Context mContext;
	private final Handler mHandler;
	private final ServiceListener mListener;
	private final WifiP2pManager mWifiP2pManager;
	private WifiP2pManager.Channel mChannel;

	/**
	 * These flags and mStatus are read and written only while holding this object's monitor.
	 */
	private boolean mKillSign = false;
	private boolean mIsWifiP2pEnabled = false;
	/**
	 * The flag keeps a status that was set before the loop began waiting from being lost; it is
	 * cleared when the status is taken.
	 */
	private boolean mStatusChanged = false;
	private int mStatus = 0;

	WifiP2pManager.ConnectionInfoListener mConnectionInfoListener = new WifiP2pManager.ConnectionInfoListener() {
		@Override
		public void onConnectionInfoAvailable(WifiP2pInfo info) {
			// Info for an ungrouped connection is ignored, so no event and no status change
			// follow.
			if (info != null && info.groupFormed) {
				// Sends the service's handler message 51 carrying the info's text form.
				mHandler.obtainMessage(MSG_CONNECTION_INFO, info.toString()).sendToTarget();
				mListener.OnReceiveCallback(EVENT_CONNECTION_INFO, 0, 0, null, null, info);
				// Every formed group ends as status 52 when this device is group owner and 53
				// otherwise; neither status has a case in handleStatus.
				setStatus(info.isGroupOwner ? STATUS_CONNECTED_AS_GROUP_OWNER : STATUS_CONNECTED_AS_GROUP_CLIENT);
			}
		}
	};

	private final WifiP2pManager.ActionListener mDiscoverListener = new WifiP2pManager.ActionListener() {
		@Override
		public void onSuccess() {
			setStatus(STATUS_START_DISCOVER_SUCCESS);
		}

		@Override
		public void onFailure(int reason) {
			Log.w(TAG, "peer discovery failed, reason=" + reason);
			// Status 24 has no case in handleStatus, so the loop stays idle until another status
			// arrives.
			setStatus(STATUS_START_DISCOVER_FAIL);
		}
	};

	public WifiDirectMgrThread(Context context, Handler handler, ServiceListener listener) {
		super(TAG);
		mContext = context;
		mHandler = handler;
		mListener = listener;
		mWifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
	}

	@Override
	public void run() {
		// Without the system service the thread ends before registering anything, and mChannel
		// stays null, so disconnect and endConnection do nothing.
		if (mWifiP2pManager == null) {
			Log.w(TAG, "Wi-Fi Direct is not available");
			return;
		}
		// The main looper is passed, so the P2P callbacks and listeners run on the main thread,
		// not on this one.
		mChannel = mWifiP2pManager.initialize(mContext, mContext.getMainLooper(), null);

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		// The receiver gets this thread so it can call setStatus and setIsWifiP2pEnabled.
		WifiDirectBroadcastReceiver receiver = new WifiDirectBroadcastReceiver(mWifiP2pManager, mChannel, this);
		mContext.registerReceiver(receiver, filter);

		try {
			while (true) {
				int status;
				synchronized (this) {
					// Loops rather than waiting once, so spurious wakeups wait again.
					while (!mKillSign && !mStatusChanged) {
						wait();
					}
					// The kill sign is checked first, so a status still pending at that point is
					// dropped.
					if (mKillSign) {
						break;
					}
					mStatusChanged = false;
					status = mStatus;
				}
				// Handled outside the lock, so main-thread callbacks can call setStatus while this
				// step runs.
				handleStatus(status);
			}
		} catch (InterruptedException e) {
			Log.d(TAG, "interrupted");
		} finally {
			// Runs on both kill and interrupt, so the receiver is registered only while the loop
			// lives.
			mContext.unregisterReceiver(receiver);
		}
		Log.d(TAG, "stopped");
	}

	private void handleStatus(int status) {
		switch (status) {
		case STATUS_CHECK_WIFI_STATUS:
			// With P2P disabled, 102 becomes 101; with it enabled, 102 becomes 20.
			setStatus(mIsWifiP2pEnabled ? STATUS_START_DISCOVER_PEERS : STATUS_RESET_WIFI);
			break;
		case STATUS_RESET_WIFI:
			// The receiver moves on to discovery once P2P reports enabled.
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(true);
			// Status 103 has no case, so the loop waits here for the receiver.
			setStatus(STATUS_WAIT_AFTER_RESET_WIFI);
			break;
		case STATUS_START_DISCOVER_PEERS:
			// The call returns at once, and its result arrives later through mDiscoverListener as
			// status 23 or 24.
			mWifiP2pManager.discoverPeers(mChannel, mDiscoverListener);
			break;
		case STATUS_START_DISCOVER_SUCCESS:
			// Status 104 falls to the default case, which ends the chain.
			setStatus(STATUS_WAIT_AFTER_DISCOVER);
			break;
		default:
			break;
		}
	}

	public synchronized void setKillSign(boolean killSign) {
		mKillSign = killSign;
		notifyAll();
	}

	public synchronized int getStatus() {
		return mStatus;
	}

	/**
	 * The lock is released before the listener is called, so the listener runs on the caller's
	 * thread without holding the monitor.
	 */
	public void setStatus(int status) {
		synchronized (this) {
			mStatus = status;
			mStatusChanged = true;
			notifyAll();
		}
		Log.d(TAG, "status " + status);
		// Every status is reported, including the ones handleStatus sets while chaining.
		mListener.OnReceiveCallback(EVENT_STATUS, status, 0, null, null, null);
	}

	public synchronized void setIsWifiP2pEnabled(boolean enabled) {
		mIsWifiP2pEnabled = enabled;
	}

	/**
	 * Leaves the current P2P group.
	 */
	public void disconnect() {
		if (mChannel != null) {
			// A null listener means the result of leaving the group is not reported.
			mWifiP2pManager.removeGroup(mChannel, null);
		}
	}

	/**
	 * Stops discovery and leaves the group, at the end of the manager's connection.
	 */
	public void endConnection() {
		if (mChannel != null) {
			mWifiP2pManager.stopPeerDiscovery(mChannel, null);
			mWifiP2pManager.removeGroup(mChannel, null);
		}
	}
}
