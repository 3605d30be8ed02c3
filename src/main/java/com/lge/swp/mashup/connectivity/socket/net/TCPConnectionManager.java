/*
 * Keeps a set of TCP connections to one remote address, one per port in mPorts, keyed as
 * address:port. Each constructor starts a ConnectionThread that walks the ports in order, builds a
 * TCPConnection for every key not yet in mConnections, connects it and hands it to onConnected.
 * checkConnection starts a fresh thread when the last one has ended with ports still unconnected,
 * and shutdown interrupts the running thread.
 */
package com.lge.swp.mashup.connectivity.socket.net;

import android.util.Log;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.socket.SocketConnectionManager;

import java.io.IOException;

public class TCPConnectionManager extends SocketConnectionManager {
	private static final String TAG = "TCPConnectionManager";

	// fixed list.
    public static final int[] DEFAULT_PORTS = new int[] {17001, 17002, 17003, 17004, 17005};
	/**
	 * Holds the caller's array itself, so its length fixes the connection count passed to the
	 * superclass and each index doubles as the connection index.
	 */
	final int[] mPorts;
	
	private ConnectionThread mConnectionThread = null;
	
	/**
	 * TCP Connection Manager with default ports (DEFAULT_PORTS)
	 */
	public TCPConnectionManager(String remoteId, String localId) {
		// With DEFAULT_PORTS the manager aims for five connections.
		this(remoteId, localId, DEFAULT_PORTS);
	}
	
	/**
	 * TCP Connection Manager with default ports (DEFAULT_PORTS)
	 */
	public TCPConnectionManager(String remoteIp, String localId, IConnectionManager.ConnectionStatusListener statusListener) {
		this(remoteIp, localId, DEFAULT_PORTS, statusListener);
	}
	
	public TCPConnectionManager(String remoteId, String localId, int[] ports){
		super(remoteId, localId, ports.length);
		mPorts = ports;

		// Must follow the mPorts assignment because the new thread reads mPorts at once.
		startConnection();
	}
    
	public TCPConnectionManager(String remoteId, String localId, int[] ports, IConnectionManager.ConnectionStatusListener statusListener) {
		super(remoteId, localId, ports.length, statusListener);
		mPorts = ports;
		
		startConnection();
	}
    
    @Override
    protected synchronized boolean checkConnection() {
    	if(mShutdown)
    		return false;

    	// In case that the connection failure makes the thread terminated, 
    	// restart ConnectionThread while connections are missing
		if (mConnectionThread == null || !mConnectionThread.isAlive()) {
			// A port whose connection failed is only tried again here, once the previous thread
			// has finished.
			if (mConnections.size() < mPorts.length)
				startConnection();
		}
    	
    	return true;
    }

	@Override
	public synchronized void shutdown(boolean isShutdownSocket) {
		super.shutdown(isShutdownSocket);

		if (mConnectionThread != null && mConnectionThread.isAlive()) {
			mConnectionThread.interrupt();
		}
		
		mConnectionThread = null;
	}
	
	private synchronized void startConnection() {
		Log.d(TAG, "start TCPConnectionManager.ConnectionThread");
		mConnectionThread = new ConnectionThread();
		mConnectionThread.start();
	}

    class ConnectionThread extends Thread {
		@Override
		public void run() {
			for (int i=0; i < mPorts.length && !mShutdown; i++) {
				String key = mAddress + ":" + mPorts[i];
				if (!mConnections.containsKey(key)) {
					try {
						TCPConnection connection = new TCPConnection(i, key, mAddress, mPorts[i], TCPConnectionManager.this);
						if (mShutdown || connection == null)
							continue;

						// Connect and add the connection into the
						// connection map
						connection.connect();
						onConnected(connection);
					} catch (IOException e) {
						// A failure on one port is logged and the loop moves on, so later ports
						// still get their attempt.
						Log.e(TAG, "Fail to create " + i + "th socket. key=" + key, e);
					}
				} else {
					Log.d(TAG, "The connection for " + mPorts[i] + " was already in the connection pool. skip connection");
				}
			}
		}
	}
}
