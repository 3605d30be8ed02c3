/*
 * Keeps up to five Bluetooth RFCOMM connections to one remote device, one per entry of
 * SERVICE_UUID, keyed by the UUID string. The constructors pass the default adapter's address as
 * the local id and start a ConnectionThread, which resolves the remote device from getAddress and
 * connects each UUID not yet in mConnections in array order, handing each to onConnected.
 * checkConnection restarts the thread when it has ended with UUIDs still missing, and shutdown
 * interrupts it.
 */
package com.lge.swp.mashup.connectivity.socket.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.socket.SocketConnectionManager;

import java.io.IOException;

public class SPPConnectionManager extends SocketConnectionManager {
	private static final String TAG = "SPPConnectionManager";

	/**
	 * Service UUIDs of the SPP connections
	 */
	// fixed list
	private final static String[] SERVICE_UUID = {
		"aa03e6e0-beb4-11e3-b1b6-0800200c9a66",
		"631e1400-c902-11e3-9c1a-0800200c9a66",
		"1dfbb4f0-da54-11e3-9c1a-0800200c9a66",
		"2978d6a0-da54-11e3-9c1a-0800200c9a66",
		"2e527230-da54-11e3-9c1a-0800200c9a66",
	};
	
	/**
	 * The connection count given to the superclass and the loop bound of ConnectionThread both
	 * come from this, so adding a UUID adds a connection.
	 */
	public final static int CONNECTION_COUNT = SERVICE_UUID.length;
	
	private static final int SLEEP_INITIAL_CONNECT = 300;
	
	private ConnectionThread mConnectionThread = null;
	
	public SPPConnectionManager(String remoteAddress) {
		super(remoteAddress, BluetoothAdapter.getDefaultAdapter().getAddress(), CONNECTION_COUNT);
		
		startConnection();
	}

	public SPPConnectionManager(String remoteAddress, IConnectionManager.ConnectionStatusListener statusListener) {
		super(remoteAddress, BluetoothAdapter.getDefaultAdapter().getAddress(), CONNECTION_COUNT, statusListener);

		startConnection();
	}

	@Override
	protected synchronized boolean checkConnection() {
		if(mShutdown)
			return false;
		
		if (mConnectionThread == null || !mConnectionThread.isAlive()) {
			if (mConnections.size() < SERVICE_UUID.length)
				startConnection();
		}

		return true;
	}

	@Override
	public synchronized void shutdown(boolean isShutdownSocket) {
		super.shutdown(isShutdownSocket);

		if (mConnectionThread != null && mConnectionThread.isAlive())
			mConnectionThread.interrupt();

		mConnectionThread = null;
	}
	
	private synchronized void startConnection() {
		Log.d(TAG, "start SPPConnectionManager.ConnectionThread");
		mConnectionThread = new ConnectionThread();
		mConnectionThread.start();
	}
	
	class ConnectionThread extends Thread {
		@Override
		public void run() {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// The device is looked up again on every run, so a restarted thread always uses the
			// current getAddress value.
			BluetoothDevice mDevice = adapter.getRemoteDevice(getAddress());
			
			for (int i=0; i < CONNECTION_COUNT  && !mShutdown; i++) {
				String key = SERVICE_UUID[i];
				if (!mConnections.containsKey(key)) {
					try {
						SPPConnection connection = new SPPConnection(i, key, mDevice, SPPConnectionManager.this);
						if (mShutdown || connection == null)
							continue;

						// Connect and add the bluetooth device into the
						// connection map
						connection.connect();
						onConnected(connection);

					} catch (IOException e) {
						// A failed UUID is skipped, not retried; it is tried again only when
						// checkConnection starts a new thread.
						Log.e(TAG, "Fail to create " + i + "th socket. uuid=" + key, e);
					}
				} else {
					Log.d(TAG, "The connection for " + key + " was already in the connection pool. skip connection");
				}
			}
		}
	}
}
