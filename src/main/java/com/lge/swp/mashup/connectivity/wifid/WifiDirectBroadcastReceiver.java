/*
 * Turns the platform's Wi-Fi P2P broadcasts into calls on the WifiDirectMgrThread given at
 * construction. State changes set its enabled flag and status, with status 20 when enabled and a
 * disconnect plus status 0 when disabled. A connected P2P network asks the platform for connection
 * info, which goes to the manager thread's own listener; a lost one sets status 54 at once and
 * status 102 three seconds later. Peer changes trigger a peer request, and this-device changes are
 * only logged.
 */
package com.lge.swp.mashup.connectivity.wifid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WifiDirectBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "WifiDirectBroadcastReceiver";

	/**
	 * Used on each broadcast; the connection-changed branch checks it for null before use.
	 */
	private WifiP2pManager mWifiP2pManager;
	private WifiP2pManager.Channel channel;
	private WifiDirectMgrThread mManagerThread;
	private WifiManager mWifiManager;

	public WifiDirectBroadcastReceiver(WifiP2pManager wfd, WifiP2pManager.Channel chl,
			WifiDirectMgrThread wifimgr) {
		super();
		mWifiP2pManager = wfd;
		channel = chl;
		mManagerThread = wifimgr;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Log.d(TAG, action);
		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			Log.d(TAG, "# received WIFI_P2P_STATE_CHANGED_ACTION");

			// A missing extra gives -1, which is not the enabled value, so it takes the disabled
			// branch.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
				Log.d(TAG, "# WIFI_P2P_STATE_ENABLED");
				mManagerThread.setIsWifiP2pEnabled(true);
				mManagerThread.setStatus(20);
			} else {
				Log.d(TAG, "# WIFI_P2P_STATE_DISABLED");
				mManagerThread.setIsWifiP2pEnabled(false);
				mManagerThread.disconnect();
				mManagerThread.setStatus(0);
			}
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

			Log.d(TAG, "# received WIFI_P2P_PEERS_CHANGED_ACTION");
			mWifiP2pManager.requestPeers(channel, peerListListener);
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			Log.d(TAG, "# received WIFI_P2P_CONNECTION_CHANGED_ACTION");

			// Without a P2P manager no connection info can be requested, so this is handled like
			// P2P being disabled: flag cleared, disconnect, status 0.
			if (mWifiP2pManager == null) {
				mManagerThread.setIsWifiP2pEnabled(false);
				mManagerThread.disconnect();
				mManagerThread.setStatus(0);
				return;
			}
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

			if (networkInfo.isConnected()) {
				Log.d(TAG, "Connected to p2p network. Requesting network details");
				// The answer arrives asynchronously at the manager thread's
				// mConnectionInfoListener, not in this receiver.
				mWifiP2pManager.requestConnectionInfo(channel, mManagerThread.mConnectionInfoListener);
			} else {
				Log.d(TAG, "Disconnected from p2p network. Go back to discovering stage...");
				mManagerThread.setIsWifiP2pEnabled(false);
				mManagerThread.setStatus(54);
				
				Log.d(TAG, "disconnected and check the Wi-Fi status after 3 sec");
				// Status 102 is set 3 seconds later, without holding the thread delivering this
				// broadcast.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						mManagerThread.setStatus(102);
					}
				}, 3000L);
			}

		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {

			Log.d(TAG, "# received WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
			WifiP2pDevice device = (WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
			Log.d(TAG, "Name = " + device.deviceName);
			Log.d(TAG, "Address = " + device.deviceAddress);
			Log.d(TAG, "Primary type = " + device.primaryDeviceType);
			Log.d(TAG, "Device status -" + device.status);
		}

	}

	/**
	 * Receives the result of the requestPeers call made for PEERS_CHANGED; its body reads nothing
	 * from the list.
	 */
	private WifiP2pManager.PeerListListener peerListListener = new WifiP2pManager.PeerListListener() {

		@Override
		public void onPeersAvailable(WifiP2pDeviceList peers) {
		}

	};

}
