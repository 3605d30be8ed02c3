/*
 * Keeps a pool of RFCOMM links to one remote Bluetooth device, one link per service UUID, and
 * lends them to the loaders and requesters it creates. A ConnectionThread started in the
 * constructor walks the UUID list and opens each missing link with retries. It records each link
 * in mConnections and offers it to mConnectionPool. getConnection takes a link from the pool and
 * releaseConnection puts it back. A dropped link leaves both collections, and listeners hear
 * onDisconnected once none remain; shutdown closes every socket and stops the timer and the
 * executor.
 */
package com.lge.swp.mashup.connectivity.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothConnectionManager implements IConnectionManager {

	/**
	 * mSyncMode starts with this value, and the ping reply assigns it again when the peer reports
	 * version 1000 or above.
	 */
	private static final boolean FORCE_SYNC_MODE = true;

	private static final String TAG = "BTConnectionManager";

	private static final int MAX_RETRY = 6;
	/**
	 * Milliseconds that getConnection waits for an idle link before it gives up.
	 */
	private static final int POLL_TIMEOUT = 10000;
	private static final int SLEEP_START = 200;
	private static final int SLEEP_AFTER_CONNECTION = 5;
	/**
	 * Each UUID gets its own pooled link, so the array length sets CONNECTION_COUNT, the pool
	 * capacity and the executor thread count.
	 */
	private static final UUID[] SERVICE_UUID = new UUID[] {
			UUID.fromString("aa03e6e0-beb4-11e3-b1b6-0800200c9a66"),
			UUID.fromString("631e1400-c902-11e3-9c1a-0800200c9a66"),
			UUID.fromString("1dfbb4f0-da54-11e3-9c1a-0800200c9a66"),
			UUID.fromString("2978d6a0-da54-11e3-9c1a-0800200c9a66"),
			UUID.fromString("2e527230-da54-11e3-9c1a-0800200c9a66")
	};

	public static final int CONNECTION_COUNT = SERVICE_UUID.length;

	/**
	 * Static, so ids from generateId differ across instances even within one millisecond.
	 */
	private static final AtomicInteger sSequence = new AtomicInteger();

	/**
	 * Holds idle links only: a borrowed link is absent until releaseConnection returns it. With no
	 * comparator given, the queue uses BluetoothConnection's natural ordering.
	 */
	private final PriorityBlockingQueue<BluetoothConnection> mConnectionPool = new PriorityBlockingQueue<BluetoothConnection>(CONNECTION_COUNT);

	/**
	 * Holds every live link, idle or borrowed, keyed by UUID. Its size drives isConnected, the
	 * reconnect check in checkConnection and the last-disconnect notice.
	 */
	private final Map<UUID, BluetoothConnection> mConnections = Collections.synchronizedMap(new HashMap<UUID, BluetoothConnection>());

	private final ArrayList<IServiceRequest.RequestInterceptor> mInterceptors = new ArrayList<IServiceRequest.RequestInterceptor>();
	private final ArrayList<ConnectionStatusListener> mListeners = new ArrayList<ConnectionStatusListener>();

	private final BluetoothAdapter mBluetoothAdapter;
	private final ExecutorService mExecutorService = Executors.newFixedThreadPool(CONNECTION_COUNT);
	/**
	 * shutdown sets this to null, which is why both schedule overloads test it first.
	 */
	private Timer mTimer = new Timer();

	private final String mLocalAddress;
	private final String mAddress;
	private final String mId;
	/**
	 * Once set, connect stops retrying, ConnectionThread stops its loop, checkConnection refuses,
	 * and releaseConnection no longer re-adds links.
	 */
	private boolean mShutdown = false;
	private boolean mSyncMode = FORCE_SYNC_MODE;

	public boolean isSyncMode() {
		return mSyncMode;
	}

	/**
	 * After shutdown the task is logged and dropped instead of reaching execute, which would
	 * reject it.
	 */
	public void postRunnable(Runnable r) {
		if (!mExecutorService.isTerminated() && !mExecutorService.isShutdown()) {
			mExecutorService.execute(r);
		} else {
			Log.w(TAG, "The ExecutorService was already terminated. the task will be ignored");
		}
	}

	/**
	 * Returns false instead of throwing in two cases: the timer is null after shutdown, or
	 * Timer.schedule raises IllegalStateException for a cancelled timer or an already-scheduled
	 * task.
	 */
	public boolean schedule(TimerTask t, long delay) {
		boolean result = false;
		if (mTimer != null) {
			try {
				mTimer.schedule(t, delay);
				result = true;
			} catch (IllegalStateException e) {
				Log.w(TAG, "Invalid Timer state", e);
			}
		} else {
			Log.w(TAG, "The Timer was already canceled. the task will be ignored");
		}
		return result;
	}

	/**
	 * Repeating variant of the method above: after the first run, each run starts interval
	 * milliseconds after the previous one (fixed delay).
	 */
	public boolean schedule(TimerTask t, long delay, long interval) {
		boolean result = false;
		if (mTimer != null) {
			try {
				mTimer.schedule(t, delay, interval);
				result = true;
			} catch (IllegalStateException e) {
				Log.w(TAG, "Invalid Timer state", e);
			}
		} else {
			Log.w(TAG, "The Timer was already canceled. the task will be ignored");
		}
		return result;
	}

	public BluetoothConnectionManager(String address) {
		this(address, null);
	}

	/**
	 * Connecting begins before the constructor returns, so a listener given here is registered
	 * first and can receive onConnected.
	 */
	public BluetoothConnectionManager(String address, ConnectionStatusListener listener) {
		Log.i(TAG, "Startup BluetoothConnectionManager. address=" + address);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mLocalAddress = mBluetoothAdapter.getAddress();
		mAddress = address;
		mId = Util.toFSSafeString("bt_" + address);

		if (listener != null) {
			addConnectionStatusListener(listener);
		}

		mConnectionThread = new ConnectionThread();
		mConnectionThread.start();
	}

	/**
	 * The link leaves the pool here and rejoins it only through releaseConnection.
	 */
	public BluetoothConnection open() throws IOException {
		BluetoothConnection connection = getConnection();
		connection.open();
		return connection;
	}

	public String getAddress() {
		return mAddress;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public String getName() {
		return mAddress;
	}

	@Override
	public IResourceLoader getResourceLoader(String code) {
		return new BluetoothResourceLoader(this);
	}

	@Override
	public IServiceRequest getServiceRequest(String code) {
		return new BluetoothServiceRequest(this);
	}

	@Override
	public boolean cancel(String messageId) throws IOException, JSONException {
		// a cancel taken over by an interceptor is reported as false
		if (onCancel(messageId)) {
			return false;
		}

		// Links are asked under the map lock, and the loop stops at the first link that reports it
		// held the message.
		synchronized (mConnections) {
			for (BluetoothConnection connection : mConnections.values()) {
				if (connection != null) {
					if (connection.cancel(messageId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void shutdown() {
		shutdown(false);
	}

	/**
	 * Shares its monitor with checkConnection, so once mShutdown is set no new ConnectionThread
	 * can be started. Sockets are closed from a copy of the values, which keeps the map lock free
	 * while closing.
	 */
	public synchronized void shutdown(boolean cancelSocket) {
		mShutdown = true;
		mConnectionThread = null;
		Log.i(TAG, "Start: Shutdown BluetoothConnectionManager");
		BluetoothConnection[] connections;
		synchronized (mConnections) {
			connections = mConnections.values().toArray(new BluetoothConnection[mConnections.size()]);
		}
		for (BluetoothConnection connection : connections) {
			if (connection != null) {
				try {
					connection.closeSocket(cancelSocket);
				} catch (IOException e) {
					Log.w(TAG, "Fail to close bt socket", e);
				}
			}
		}

		// Because mShutdown is already set, releaseConnection will not re-add links to the cleared
		// pool.
		mConnectionPool.clear();
		mConnections.clear();
		mInterceptors.clear();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (!mExecutorService.isShutdown() && !mExecutorService.isTerminated()) {
			mExecutorService.shutdown();
		}
		Log.i(TAG, "Completed: Shutdown BluetoothConnectionManager");
		System.gc();
	}

	@Override
	public void addRequestInterceptor(IServiceRequest.RequestInterceptor interceptor) {
		Log.d(TAG, "add RequestInterceptor " + interceptor.getName());
		synchronized (mInterceptors) {
			// Interceptors are appended here, and onRequest and onCancel scan from the end, so the
			// newest interceptor is asked first.
			mInterceptors.add(interceptor);
		}
	}

	@Override
	public void removeRequestInterceptor(IServiceRequest.RequestInterceptor interceptor) {
		Log.d(TAG, "remove RequestInterceptor " + interceptor.getName());
		synchronized (mInterceptors) {
			mInterceptors.remove(interceptor);
		}
	}

	@Override
	public boolean isConnected() {
		// Counts registered links whether borrowed or idle.
		return mConnections.size() > 0;
	}

	@Override
	public boolean isTerminated() {
		return mShutdown;
	}

	@Override
	public void flush() {
		BluetoothConnection[] connections;
		synchronized (mConnections) {
			connections = mConnections.values().toArray(new BluetoothConnection[mConnections.size()]);
		}
		for (BluetoothConnection connection : connections) {
			if (connection != null) {
				connection.flush();
			}
		}
	}

	@Override
	public void post(Runnable r, boolean synchronous) {
		// Unlike postRunnable, this does not check for shutdown, so the executor may reject the
		// task with RejectedExecutionException.
		mExecutorService.submit(r);
	}

	public String generateId() {
		// Example: local address AA, time 5000 and sequence 3 give AA_5000_3.
		return mLocalAddress + "_" + System.currentTimeMillis() + "_" + sSequence.getAndIncrement();
	}

	@Override
	public void addConnectionStatusListener(ConnectionStatusListener listener) {
		Log.d(TAG, "addConnectionStatusListener " + listener.getName());
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	@Override
	public void removeConnectionStatusListener(ConnectionStatusListener listener) {
		Log.d(TAG, "removeConnectionStatusListener " + listener.getName());
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	/**
	 * Throws at once after shutdown. Otherwise checkConnection may restart connecting, and the
	 * poll waits up to POLL_TIMEOUT for an idle link, throwing IOException on a timeout or an
	 * interrupt.
	 */
	BluetoothConnection getConnection() throws IOException {
		Log.d(TAG, "Take a connection from the Connection Pool. pool size=" + mConnectionPool.size());
		if (!checkConnection()) {
			throw new IOException("The BT connection is not available. already shutdown maybe...");
		}

		try {
			BluetoothConnection connection = mConnectionPool.poll(POLL_TIMEOUT, TimeUnit.MILLISECONDS);
			if (connection == null) {
				throw new IOException("Unable to take a connection form the Connection Pool");
			}
			Log.d(TAG, "Taken " + connection.getName());
			return connection;
		} catch (InterruptedException e) {
			throw new IOException("Unable to take a connection form the Connection Pool", e);
		}
	}

	private ConnectionThread mConnectionThread = null;

	/**
	 * Starts a new ConnectionThread only when none is alive and fewer than all UUIDs have links.
	 * For example, with 3 of 5 links and the thread finished, a new pass opens the 2 missing
	 * links. The method returns true whenever not shut down, even if no link exists yet.
	 */
	private synchronized boolean checkConnection() {
		boolean result = false;
		if (!mShutdown) {
			if ((mConnectionThread == null || !mConnectionThread.isAlive()) && (mConnections.size() < SERVICE_UUID.length)) {
				Log.w(TAG, "Found invalid connection size=" + mConnections.size());
				mConnectionThread = new ConnectionThread();
				mConnectionThread.start();
			}
			result = true;
		}
		return result;
	}

	/**
	 * The contains check stops a link returned twice from appearing twice in the pool.
	 */
	void releaseConnection(BluetoothConnection connection) {
		Log.v(TAG, "Returning " + connection.getName());
		if (!mShutdown && !mConnectionPool.contains(connection)) {
			connection.setReleasedTimestamp(System.currentTimeMillis());
			mConnectionPool.add(connection);
			Log.v(TAG, "PoolSize=" + mConnectionPool.size());
		}
	}

	/**
	 * The first interceptor to return true claims the request, and the ones after it are not
	 * asked. An interceptor that throws is logged and skipped.
	 */
	boolean onRequest(String messageId, String serviceUri, String method, Object params, IServiceRequest.ResponseCallback callback) {
		synchronized (mInterceptors) {
			int size = mInterceptors.size();
			for (int i = size; i > 0; i--) {
				IServiceRequest.RequestInterceptor interceptor = mInterceptors.get(i - 1);
				try {
					if (interceptor.onRequest(messageId, serviceUri, method, params, callback)) {
						Log.d(TAG, "a request command (" + messageId + "," + serviceUri + "," + method + ") has been intercepted by "
								+ interceptor.getName());
						return true;
					}
				} catch (Throwable t) {
					Log.w(TAG, "Unexpected exception while intercepting the request command from " + interceptor.getName(), t);
				}
			}
		}

		return false;
	}

	/**
	 * Uses the same newest-first order and error handling as onRequest, but for cancel commands.
	 */
	boolean onCancel(String messageId) {
		synchronized (mInterceptors) {
			int size = mInterceptors.size();
			for (int i = size; i > 0; i--) {
				IServiceRequest.RequestInterceptor interceptor = mInterceptors.get(i - 1);
				try {
					if (interceptor.onCancel(messageId)) {
						Log.d(TAG, "the cancel command (" + messageId + ") has been intercepted by " + interceptor.getName());
						return true;
					}
				} catch (Throwable t) {
					Log.w(TAG, "Unexpected exception while intercepting the cancel command from " + interceptor.getName(), t);
				}
			}
		}
		return false;
	}

	/**
	 * Removes the link from the map, by parsing its UUID string, and from the idle pool. Listeners
	 * hear onDisconnected only when the last registered link goes, so losing 1 of 5 links notifies
	 * no one.
	 */
	void onDisconnected(BluetoothConnection connection) {
		String uuidReturn = connection.getUUID();
		Log.d(TAG, "The connection  " + connection.getName() + " has been disconnected");
		synchronized (mConnections) {
			mConnections.remove(UUID.fromString(uuidReturn));
		}
		mConnectionPool.remove(connection);
		Log.d(TAG, "mConnections = " + mConnections.size());
		if (mConnections.size() <= 0) {
			notifyOnDisconnect();
		}
	}

	/**
	 * Listeners are copied under the lock and called outside it, so a listener may add or remove
	 * listeners, and one that throws does not stop the rest.
	 */
	private void notifyOnConnect() {
		ConnectionStatusListener[] listeners;
		synchronized (mListeners) {
			listeners = mListeners.toArray(new ConnectionStatusListener[mListeners.size()]);
		}
		for (ConnectionStatusListener listener : listeners) {
			try {
				listener.onConnected(this);
			} catch (Throwable t) {
				Log.w(TAG, "Unexpected throwable from ConnectionStatusListener " + listener.getName() + " while notifying OnConnect event", t);
			}
		}
	}

	private void notifyOnDisconnect() {
		ConnectionStatusListener[] listeners;
		synchronized (mListeners) {
			listeners = mListeners.toArray(new ConnectionStatusListener[mListeners.size()]);
		}
		for (ConnectionStatusListener listener : listeners) {
			try {
				listener.onDisconnected(this);
			} catch (Throwable t) {
				Log.w(TAG, "unexpected throwable from ConnectionStatusListener " + listener.getName() + " while notifying onDisconnected event", t);
			}
		}
	}

	/**
	 * Retries on an IOException from either creating the socket or wrapping it, up to MAX_RETRY
	 * times. The waits are SLEEP_START·retry² ms: 200, 800, 1800, 3200, 5000, 7200. Returns null
	 * when the attempts run out or shutdown is set.
	 */
	private BluetoothConnection connect(BluetoothDevice device, int id, UUID uuid) {
		int retry = 0;
		while (!mShutdown && retry++ < MAX_RETRY) {
			try {
				BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid);
				BluetoothConnection connection = new BluetoothConnection(id, uuid.toString(), this, socket);
				return connection;
			} catch (IOException e) {
				Log.w(TAG, "Unable to create " + id + "th socket. retry = " + retry, e);
				// quadratic backoff between attempts
				long waitTime = SLEEP_START * retry * retry;
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException ex) {
					// ignore
				}
				Log.d(TAG, "retry connecting." + retry);
			}
		}
		Log.w(TAG, "fail to create bluetooth connection for " + id);
		return null;
	}

	/**
	 * Makes one pass that fills in missing links; checkConnection can start further passes later.
	 */
	class ConnectionThread extends Thread {

		@Override
		public void run() {
			boolean connected = false;
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mAddress);

			for (int i = 0; i < SERVICE_UUID.length && !mShutdown; i++) {
				UUID uuid = SERVICE_UUID[i];
				// UUIDs that already have a link are skipped, so a later pass only adds the
				// missing ones.
				if (mConnections.containsKey(uuid)) {
					continue;
				}

				BluetoothConnection connection = BluetoothConnectionManager.this.connect(device, i, uuid);
				if (connection != null) {
					Log.i(TAG, "A connection " + connection.getName() + " has been created. pool size=" + mConnectionPool.size());
					try {
						Thread.sleep(SLEEP_AFTER_CONNECTION);
					} catch (InterruptedException e) {
						// ignore
					}
					synchronized (mConnections) {
						mConnections.put(uuid, connection);
					}
					// Only the first link opened in this pass is pinged. The reply's
					// message.version sets mSyncMode: 1000 or more assigns FORCE_SYNC_MODE, and a
					// lower version or no message assigns true.
					if (!connected) {
						try {
							connection.ping(new BluetoothConnection.SendResultCallback() {

								@Override
								public void onResponse(BluetoothConnection connection, String command, JSONObject message, boolean subscribe) {
									JSONObject result = message.optJSONObject(IServiceRequest.RESPONSE_MESSAGE);
									if (result != null) {
										int version = result.optInt("version", 0);
										Log.i(TAG, "mashupmanager version=" + version);
										if (version >= 1000) {
											Log.i(TAG, "The mashupmanager supports boost mode ");
											mSyncMode = FORCE_SYNC_MODE;
										} else {
											Log.i(TAG, "unacceptable version info from the mashupmanager. it looks legacy impl(w2). keep safe mode");
											mSyncMode = true;
										}
									} else {
										Log.i(TAG, "No version info from the mashupmanager. it looks legacy impl(w2). keep safe mode");
										mSyncMode = true;
									}
								}
							});
						} catch (IOException e) {
							Log.w(TAG, "Unexpected Exception while sending ping message ", e);
						} catch (JSONException e) {
							Log.w(TAG, "Unexpected Exception while sending ping message ", e);
						}
					}
					// The link is offered for borrowing only after the ping has been sent on it.
					mConnectionPool.add(connection);
					connected = true;
				} else {
					Log.e(TAG, "Fail to create " + i + "th socket");
				}
			}
			// Fires once per pass that opened at least one link.
			if (connected) {
				notifyOnConnect();
			}
		}
	}
}
