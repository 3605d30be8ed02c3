package com.lge.swp.mashup.connectivity.socket.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.lge.swp.mashup.connectivity.socket.SocketConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * This class connects SPP(Serial Port Profile) with Bluetooth
 *
 */
public class SPPConnection extends SocketConnection {

	BluetoothSocket mSocket;

	private static final int MAX_SHORTTERM_RETRY_INITIAL = 20;
	private static final int MAX_SHORTTERM_RETRY = 10;
	private static final int MAX_LONGTERM_RETRY = 3;
	private static final int RETRY_SLEEP = 10;

	/**
	 * id must be a UUID string. It selects the service record, and UUID.fromString throws
	 * IllegalArgumentException if it is not one.
	 */
	SPPConnection(int index, String id, BluetoothDevice device,
			SPPConnectionManager manager) throws IOException {
		super(index, id, manager);

		mSocket = createSocket(manager, device, id);
	}

	@Override
	public boolean isConnected() {
		return (mSocket != null && mSocket.isConnected());
	}

	@Override
	protected InputStream getInputStream() throws IOException {
		return mSocket.getInputStream();
	}

	@Override
	protected OutputStream getOutputStream() throws IOException {
		return mSocket.getOutputStream();
	}

	/**
	 * Does nothing once closed. The Bluetooth socket is closed in finally even if the superclass
	 * close throws, then cleared so isConnected returns false.
	 */
	@Override
	protected void closeSocket(boolean isCloseManagerSockets) throws IOException {
		if (mSocketClosed)
			return;

		try {
			super.closeSocket(isCloseManagerSockets);
		} finally {
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		}
	}

	/**
	 * Same schedule as TCPConnection: 1 attempt plus 20 short retries 10 ms apart. Then up to 3
	 * rounds wait 10, 20 and 30 ms, each with 1 attempt plus 10 short retries. After 54 attempts
	 * the last exception is rethrown. Interrupted sleeps are ignored.
	 */
	private BluetoothSocket createSocket(SPPConnectionManager manager,
			BluetoothDevice device, String id) throws IOException {
		//set the retry loops
		int shortTermRetry = 0, longTermRetry = 0;
		int shortLimit = MAX_SHORTTERM_RETRY_INITIAL;

		UUID uuid = UUID.fromString(id);
		BluetoothSocket socket = null;
		while (!manager.isTerminated()) {
			try {
				// A new RFCOMM socket is created for every attempt, because a failed one is closed
				// below.
				socket = device.createRfcommSocketToServiceRecord(uuid);
				socket.connect();
				
				return socket;
			} catch (IOException ex) {
				// In case that the socket is half-established. And Android API does not have other method.
				if (socket != null) {
					// If this close throws, its IOException leaves the method at once and no more
					// retries are made.
					socket.close();
				}

				// In case that the BT server is started after the BT client is
				// connected,
				// retry the connection for a short while by short-term retry.
				if (shortTermRetry++ < shortLimit) {
					try {
						Thread.sleep(RETRY_SLEEP);
					} catch (InterruptedException ignore) {
					}
					Log.d(TAG, shortTermRetry + "th retry to connect to " + id);

					continue;
				}

				// If the connection is not established by the short-term
				// retry, retry by long-term retry.
				shortTermRetry = 0;
				if (longTermRetry++ < MAX_LONGTERM_RETRY) {
					// decrease the short limit for the following long-term retries.
					shortLimit = MAX_SHORTTERM_RETRY;
					Log.w(TAG, "Unable to create the socket for " + uuid + ". retry = " + longTermRetry);
					
					long sleepMills = RETRY_SLEEP * longTermRetry;
					try {
						Thread.sleep(sleepMills);
					} catch (InterruptedException ignore) {}
					
					continue;
				}

				// In case that the BT connection is failed after
				// the retry loops, throws an exception
				Log.w(TAG, "fail to create bluetooth connection for " + uuid);
				throw ex;
			}
		}	//--	end while (...)
		
		Log.w(TAG, "Connection Manager was terminated while creating connection");
		
		return null;
	}
}
