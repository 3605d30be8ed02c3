package com.lge.swp.mashup.connectivity.socket.net;

import android.util.Log;

import com.lge.swp.mashup.connectivity.socket.SocketConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * This class connects to a remote endpoint over a TCP socket
 *
 */
public class TCPConnection extends SocketConnection {
	private Socket mSocket;

	private static final int MAX_SHORTTERM_RETRY_INITIAL = 20;
	private static final int MAX_SHORTTERM_RETRY = 10;
	private static final int MAX_LONGTERM_RETRY = 3;
	private static final int RETRY_SLEEP = 10;

	/**
	 * Blocks in createSocket until it connects, the retries run out or the manager terminates. In
	 * the last case mSocket stays null and isConnected returns false.
	 */
	protected TCPConnection(int index, String id, String address, int port,
			TCPConnectionManager manager) throws IOException {
		super(index, id, manager);

		mSocket = createSocket(manager, address, port);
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

	@Override
	protected void closeSocket(boolean isCloseManagerSockets) throws IOException {
		// Returns early once the socket is closed, so a second call does nothing.
		if (mSocketClosed)
			return;

		// The socket is closed and cleared in finally, so it is released even if the superclass
		// close throws.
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
	 * Retry schedule: 1 attempt plus 20 short retries 10 ms apart. Then up to 3 rounds wait 10, 20
	 * and 30 ms and each allows 1 attempt plus 10 short retries. That is 54 attempts in all before
	 * the last exception is rethrown. Interrupted sleeps are ignored, so only
	 * manager.isTerminated() ends the loop early.
	 */
	private Socket createSocket(TCPConnectionManager manager,
			String address, int port) throws IOException {
		String key = address + ":" + port;
		//set the retry loops
		int shortTermRetry = 0, longTermRetry = 0;
		int shortLimit = MAX_SHORTTERM_RETRY_INITIAL;

		Socket socket = null;
		while (!manager.isTerminated()) {
			try {
				socket = new Socket(address, port);
				return socket;
			} catch (IOException ex) {
				// In case that the server is started after the client,
				// retry the connection for a short while by short-term retry.
				if (shortTermRetry++ < shortLimit) {
					try {
						Thread.sleep(RETRY_SLEEP);
					} catch (InterruptedException ignore) {
					}
					Log.d(TAG, shortTermRetry + "th retry to connect to " + key);

					continue;
				}

				// If the connection is not established by the short-term
				// retry, retry by long-term retry.
				shortTermRetry = 0;
				if (longTermRetry++ < MAX_LONGTERM_RETRY) {
					// decrease the short limit for the following long-term retries.
					shortLimit = MAX_SHORTTERM_RETRY;
					Log.w(TAG, "Unable to create the socket to " + key + ". retry = " + longTermRetry);
					
					long sleepMills = RETRY_SLEEP * longTermRetry;
					try {
						Thread.sleep(sleepMills);
					} catch (InterruptedException ignore) {}
					
					continue;
				}

				// In case that the connection is failed after
				// the retry loops, throws an exception
				Log.w(TAG, "fail to create nectwork connection to " + key);
				throw ex;
			}
		}	//--	end while (...)
		
		Log.w(TAG, "Connection Manager was terminated while creating connection");
		
		return null;
	}
}
