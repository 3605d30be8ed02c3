/*
 * Keeps a pool of socket connections to one peer address and hands them out for outbound work.
 * Subclasses report each new connection through onConnected, which adds it to a keyed map of live
 * connections and then releases it into a priority queue of idle ones. Callers take a connection
 * with getConnection or open, waiting up to ten seconds, and return it with releaseConnection.
 * Request and cancel commands go first through registered interceptors, newest first. The first
 * connection triggers a ping whose reply picks sync or async mode. shutdown closes every
 * connection, clears all state, and stops the executors and timer, after which posting and
 * scheduling are dropped.
 */
package com.lge.swp.mashup.connectivity.socket;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to abstract the SocketConnection in the perspective of process
 * handling. It is responsible for managing the Connection Pools.
 * 
 */
public abstract class SocketConnectionManager implements IConnectionManager {
	private static final String TAG = "SocketConnectionManager";

	/**
	 * Both flags are false, so checkDevice pings whenever no reply is cached, and isSyncMode
	 * depends only on mSyncMode.
	 */
	protected static final boolean FORCE_ASYNC_MODE = false;
	protected static final boolean FORCE_SYNC_MODE = false;
	/**
	 * Milliseconds that getConnection waits for an idle connection before it throws.
	 */
	protected static final int POLL_TIMEOUT = 10000;

	/**
	 * Static, so every manager in the process draws from one counter, and generated ids stay
	 * distinct even when managers share a local address.
	 */
	protected static final AtomicLong sSequence = new AtomicLong(0);
	/**
	 * Static cache of the first ping's "message" object; a later first connection on any manager
	 * reuses it instead of pinging again.
	 */
	protected static JSONObject sPingResponse = null;
	
	/**
	 * Milliseconds onConnected pauses before pinging or pooling a new connection.
	 */
	private static final int SLEEP_AFTER_CONNECTION = 5;

	/**
	 * Interceptors in registration order, guarded by the list itself; readers use the reversed
	 * snapshot in mInterceptorArray instead.
	 */
	private final ArrayList<IServiceRequest.RequestInterceptor> mInterceptors = new ArrayList<IServiceRequest.RequestInterceptor>();
	private final ArrayList<ConnectionStatusListener> mListeners = new ArrayList<ConnectionStatusListener>();
	/**
	 * Set by shutdown and never reset here; once true, releaseConnection stops returning
	 * connections to the pool.
	 */
	protected boolean mShutdown = false; // Once you
														// terminate this,
														// SocketConnectionManager
														// will not work.
	protected boolean mSyncMode = true;

	protected final String mAddress;
	protected final String mLocalAddress;
	protected final String mMessageIdPrefix;
	protected final String mId;
	private final ExecutorService mInboundExecutorService;
	private final ExecutorService mOutboundExecutorService;
	/**
	 * Replaced as a whole array on every change, so onRequest and onCancel can loop over it
	 * without taking a lock.
	 */
	private IServiceRequest.RequestInterceptor[] mInterceptorArray = IServiceRequest.EMPTY_INTERCEPTORS;
	/**
	 * Set to null by shutdown; both schedule methods check for null first.
	 */
	private Timer mTimer = new Timer();

	/**
	 * Idle connections in the natural ordering of SocketConnection; PriorityBlockingQueue is
	 * unbounded, so maxConnection is only its starting capacity.
	 */
	protected final PriorityBlockingQueue<SocketConnection> mConnectionPool;
	/**
	 * Every live connection keyed by getKey(), whether idle or taken; a synchronized map, but
	 * callers still lock it to take a consistent snapshot.
	 */
	protected final Map<String, SocketConnection> mConnections;

	/**
	 * maxConnection sets the number of outbound threads and must be at least 1, since both the
	 * fixed pool and the queue reject smaller values; with localAddress "A", ids come out as
	 * "A_0", "A_1", and so on.
	 */
	public SocketConnectionManager(String address, String localAddress, int maxConnection, ConnectionStatusListener listener) {
		Log.i(TAG, "Startup BluetoothConnectionManager. address=" + address);
		this.mAddress = address;
		this.mLocalAddress = localAddress;
		this.mMessageIdPrefix = localAddress + "_";
		this.mId = Util.toFSSafeString("socket_" + address);
		if (listener != null) {
			addConnectionStatusListener(listener);
		}
		mInboundExecutorService = Executors.newCachedThreadPool();
		mOutboundExecutorService = Executors.newFixedThreadPool(maxConnection);
		mConnectionPool = new PriorityBlockingQueue<SocketConnection>(maxConnection);
		mConnections = Collections.synchronizedMap(new HashMap<String, SocketConnection>(maxConnection));
	}
	
	public SocketConnectionManager(String address, String localAddress, int maxConnection) {
		this(address, localAddress, maxConnection, null);
	}

	/**
	 * True when the ping left mSyncMode set or when sync mode is forced.
	 */
	public boolean isSyncMode(){
		return this.mSyncMode || FORCE_SYNC_MODE;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lge.swp.mashup.connectivity.IConnectionManager#isTerminated()
	 */
	@Override
	public boolean isTerminated() {
		return mShutdown;
	}

	/**
	 * After shutdown the task is logged and dropped instead of causing a
	 * RejectedExecutionException from the executor.
	 */
	public void postOutbound(Runnable r) {
		if (!mOutboundExecutorService.isTerminated() && !mOutboundExecutorService.isShutdown()) {
			mOutboundExecutorService.execute(r);
		} else {
			Log.w(TAG, "The ExecutorService was already terminated. the task will be ignored");
		}
	}

	public void postInbound(Runnable r) {
		if (!mInboundExecutorService.isTerminated() && !mInboundExecutorService.isShutdown()) {
			mInboundExecutorService.execute(r);
		} else {
			Log.w(TAG, "The InboundExecutorService was already terminated. the task will be ignored");
		}
	}

	/**
	 * Returns false if the timer was nulled by shutdown, or if Timer throws IllegalStateException
	 * because it is cancelled or the task was already scheduled or cancelled.
	 */
	public boolean schedule(TimerTask task, long delay) {
		boolean succ = false;
		if (mTimer != null) {
			try {
				mTimer.schedule(task, delay);
				succ = true;
			} catch (IllegalStateException e) {
				Log.w(TAG, "Invalid Timer state", e);
			}
		} else {
			Log.w(TAG, "The Timer was already canceled. the task will be ignored");
		}
		return succ;
	}

	/**
	 * Same checks as the one-shot form, but repeats with a fixed delay of period milliseconds
	 * between runs.
	 */
	public boolean schedule(TimerTask task, long delay, long period) {
		boolean succ = false;
		if (mTimer != null) {
			try {
				mTimer.schedule(task, delay, period);
				succ = true;
			} catch (IllegalStateException e) {
				Log.w(TAG, "Invalid Timer state", e);
			}
		} else {
			Log.w(TAG, "The Timer was already canceled. the task will be ignored");
		}
		return succ;
	}

	/**
	 * Takes a connection out of the idle pool, blocking as getConnection does, and opens it; the
	 * connection is not put back here.
	 */
	public SocketConnection open() throws IOException {
		SocketConnection conn = getConnection();
		conn.open();
		return conn;
	}

	public String getAddress() {
		return mAddress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lge.swp.mashup.connectivity.IConnectionManager#getId()
	 */
	@Override
	public String getId() {
		return mId;
	}

	/**
	 * @return the BT neighbor's name
	 */
	@Override
	public String getName() {
		return mAddress;
	}

	/**
	 * Interceptors get the first chance; if none claims the id, each live connection is asked in
	 * turn until one cancels it. succ is set only by a connection's cancel.
	 */
	@Override
	public boolean cancel(String id) throws IOException, JSONException {
		boolean succ = false;
		if (!onCancel(id)) {
			final SocketConnection[] conns;
			synchronized (mConnections) {
				// The snapshot is copied under the map lock so that conn.cancel runs without
				// holding it.
				conns = mConnections.values().toArray(new SocketConnection[mConnections.size()]);
			}
			for (SocketConnection conn : conns) {
				if(conn != null){
					if(conn.cancel(id)){
						succ = true;
						break;
					}
				}
			}
		}
		return succ;
	}

	@Override
	public void shutdown() {
		shutdown(false);
	}
	
	/**
	 * mShutdown is set first so that releaseConnection calls made during the teardown stop
	 * refilling the pool. shutdownNow is passed only to closeSocket; the executors always get
	 * shutdown(), so tasks already queued still run.
	 */
	public synchronized void shutdown(boolean shutdownNow) {
		mShutdown = true;
		Log.i(TAG, "Start: Shutdown SocketConnectionManager");
		final SocketConnection[] conns;
		synchronized (mConnections) {
			conns = mConnections.values().toArray(new SocketConnection[mConnections.size()]);
		}
		for (SocketConnection conn : conns) {
			if(conn != null){
				try {
					conn.closeSocket(shutdownNow);
				} catch (IOException e) {
					Log.w(TAG, "Fail to close socket " + conn.getName(), e);
				}
			}
		}
		mConnectionPool.clear();
		mConnections.clear();
		mInterceptors.clear();
		mInterceptorArray = IServiceRequest.EMPTY_INTERCEPTORS;
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		if (!mOutboundExecutorService.isShutdown() && !mOutboundExecutorService.isTerminated()) {
			mOutboundExecutorService.shutdown();
		}
		if (!mInboundExecutorService.isShutdown() && !mInboundExecutorService.isTerminated()) {
			mInboundExecutorService.shutdown();
		}
		Log.i(TAG, "Completed: Shutdown BluetoothConnectionManager");
		System.gc();
	}

	@Override
	public void addRequestInterceptor(IServiceRequest.RequestInterceptor interceptor) {
		Log.d(TAG, "add RequestInterceptor " + interceptor.getName());
		synchronized (mInterceptors) {
			mInterceptors.add(interceptor);
			// Rebuilt reversed, so the most recently added interceptor is asked first: adding A,
			// then B, then C gives [C, B, A].
			mInterceptorArray = getReverseArray(mInterceptors);
		}
	}

	@Override
	public void removeRequestInterceptor(IServiceRequest.RequestInterceptor interceptor) {
		Log.d(TAG, "remove RequestInterceptor " + interceptor.getName());
		synchronized (mInterceptors) {
			// ArrayList.remove removes only the first equal entry; a duplicate registration stays
			// in the snapshot.
			mInterceptors.remove(interceptor);
			mInterceptorArray = getReverseArray(mInterceptors);
		}
	}


	@Override
	public void addConnectionStatusListener(ConnectionStatusListener listener) {
		// getName is called before the add, so a null listener throws NullPointerException here.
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
	
	@Override
	public boolean isConnected() {
		// Counts every registered connection, including ones currently taken out of the pool.
		return this.mConnections.size() > 0;
	}
	

	@Override
	public void flush() {
		final SocketConnection[] conns;
		synchronized (mConnections) {
			conns = mConnections.values().toArray(new SocketConnection[mConnections.size()]);
		}
		for (SocketConnection conn : conns) {
			if (conn != null) {
				conn.flush();
			}
		}
	}

	/**
	 * The counter is static and never reset, so ids keep growing across managers, e.g. "A_41" then
	 * "A_42".
	 */
	public String generateId() {
		StringBuilder sb = new StringBuilder(mMessageIdPrefix);
		sb.append(sSequence.getAndIncrement());
		return sb.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lge.swp.mashup.connectivity.IConnectionManager#getResourceLoader(
	 * java.lang.String)
	 */
	@Override
	public IResourceLoader getResourceLoader(final String root) {
		// A new loader is created on each call and bound to this manager.
		return new SocketResourceLoader(this, root);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lge.swp.mashup.connectivity.IConnectionManager#getServiceRequest
	 * (java.lang.String)
	 */
	@Override
	public IServiceRequest getServiceRequest(final String accessKey) {
		// A new request object is created on each call and bound to this manager and accessKey.
		return new SocketServiceRequest(this, accessKey);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lge.swp.mashup.connectivity.IConnectionManager#post(java
	 * .lang.Runnable, boolean)
	 */
	@Override
	public void post(Runnable command, boolean inbound) {
		if (inbound) {
			postInbound(command);
		} else {
			postOutbound(command);
		}
	}

	/**
	 * Take a connection. if there is no available connection from the Pool,
	 * this method will be blocked.
	 * 
	 * @return the taken connection
	 * @throws IOException
	 */
	SocketConnection getConnection() throws IOException {
		SocketConnection conn = null;
		Log.v(TAG, "Take a connection from the Connection Pool. pool size=" + mConnectionPool.size());
		if(checkConnection()){
			try {
				conn = mConnectionPool.poll(POLL_TIMEOUT, TimeUnit.MILLISECONDS);
				if (conn != null) {
					Log.v(TAG, "Taken " + conn.getName());
				} else {
					throw new IOException("Unable to take a connection form the Connection Pool");
				}
			} catch (InterruptedException e) {
				throw new IOException("Unable to take a connection form the Connection Pool", e);
			}
		} else {
			throw new IOException("The BT connection is not available. already shutdown maybe...");
		}
		
		return conn;
	}
	
	/**
	 * Subclass hook; returning false makes getConnection fail at once without waiting.
	 */
	protected abstract boolean checkConnection();
	

	/**
	 * put a connection into a connection pool.
	 * 
	 * @param conn the connection to release
	 */
	void releaseConnection(SocketConnection conn) {
		final String name = conn.getName();
		Log.v(TAG, "Put " + name + " into connection pool");
		if (!mShutdown) {
			if (!mConnectionPool.contains(conn)) {
				conn.setReleasedTimestamp(System.currentTimeMillis());
				mConnectionPool.add(conn);
				Log.v(TAG, "PoolSize=" + mConnectionPool.size());
			} else {
				Log.w(TAG, "the connection " + name + " already exists in the connection pool");
			}
		} else {
			Log.v(TAG, "the connection was already terminated.  ignore this request");
		}
	}

	/**
	 * Walks the snapshot newest first and stops at the first interceptor that returns true. A
	 * throwing interceptor is logged and the next one is tried; true means the command was
	 * handled.
	 */
	boolean onRequest(String id, String code, String func, Object param, IServiceRequest.ResponseCallback callback) {
		boolean succ = false;
		final IServiceRequest.RequestInterceptor[] interceptors = mInterceptorArray;
		for (final IServiceRequest.RequestInterceptor interceptor : interceptors) {
			try {
				if (interceptor.onRequest(id, code, func, param, callback)) {
					succ = true;
					Log.d(TAG, "a request command (" + id + "," + code + "," + func + ") has been intercepted by "
							+ interceptor.getName());
					break;
				}
			} catch (Throwable t) {
				Log.w(TAG, "Unexpected exception while intercepting the request command from " + interceptor.getName(), t);
			}
		}
		return succ;
	}

	/**
	 * Same walk as onRequest, applied to cancel commands.
	 */
	boolean onCancel(String id) {
		boolean succ = false;
		final IServiceRequest.RequestInterceptor[] interceptors = mInterceptorArray;
		for (final IServiceRequest.RequestInterceptor interceptor : interceptors) {
			try {
				if (interceptor.onCancel(id)) {
					succ = true;
					Log.d(TAG, "the cancel command (" + id + ") has been intercepted by " + interceptor.getName());
					break;
				}
			} catch (Throwable t) {
				Log.w(TAG, "Unexpected exception while intercepting the cancel command from " + interceptor.getName(), t);
			}
		}
		return succ;
	}

	/**
	 * Drops the connection from both the map and the idle pool; listeners hear onDisconnected only
	 * when no connection is left.
	 */
	void onDisconnected(SocketConnection connection) {
		final String key = connection.getKey();
		Log.d(TAG, "The connection  " + connection.getName() + " has been disconnected");
		synchronized (mConnections) {
			mConnections.remove(key);
		}
		mConnectionPool.remove(connection);
		Log.d(TAG, "mConnections = " + mConnections.size());
		if (mConnections.size() <= 0) {
			notifyOnDisconnect();
		}
	}


	/**
	 * Whether this is the first connection is decided in the same lock as the put, so only one
	 * concurrent arrival can be first. That one may ping, and the ping callback then returns it to
	 * the pool.
	 */
	protected void onConnected(final SocketConnection connection) {
		final String key = connection.getKey();
		final boolean first;
		synchronized (mConnections) {
			first = mConnections.isEmpty();
			mConnections.put(key, connection);
		}
		Log.i(TAG, "A connection  " + connection.getName() + " has been connected. connections=" + mConnections.size());
		try {
			// A short pause; an interrupt just ends it early.
			Thread.sleep(SLEEP_AFTER_CONNECTION);
		} catch (InterruptedException e) {
			// ignore this
		} 
		if(first){
			// checkDevice returns false when no ping was sent (cached reply or send failure), so
			// the connection is pooled right here.
			if(!checkDevice(connection)){
				releaseConnection(connection);
			}
			// Runs once the ping is sent, possibly before its reply arrives, so listeners may
			// still see the initial sync mode.
			notifyOnConnect();
		} else {
			// no need ping.
			releaseConnection(connection);
		}
	}

	/**
	 * Pings the peer once to find out whether it supports the async (boost) mode.
	 * 
	 * @return true if a ping was sent and the connection will be released by its callback
	 */
	private boolean checkDevice(SocketConnection connection){
		boolean sent = false;
		try {
			if(!FORCE_ASYNC_MODE && sPingResponse == null){
				connection.ping(new SocketConnection.SendResultCallback() {
					@Override
					public void onResponse(SocketConnection connection, String id, JSONObject response, boolean stream) {
						try {
							final JSONObject message = response.optJSONObject("message");
							if(message != null){
								// Cached before it is checked, so even a low-version reply stops
								// later pings.
								sPingResponse = message;
								checkPingResponse(message);
							} else {
								Log.i(TAG, "No version info from the mashupmanager. it looks legacy impl(w2). keep safe mode");
								mSyncMode = true;
							}
							Log.d(TAG, "syncMode = " + mSyncMode);
						} finally {
							// In finally, so the connection returns to the pool even if handling
							// the reply throws.
							releaseConnection(connection);
						}
					}
				});
				sent = true;
			} else {
				checkPingResponse(sPingResponse);
			}
		} catch (IOException | JSONException e){
			Log.w(TAG, "Unexpected Exception while sending ping message " , e);
		}
		Log.d(TAG, "syncMode = " + mSyncMode);
		return sent;
	}
	
	/**
	 * A missing "version" reads as 0: a reply of 999 keeps sync mode, while 1000 switches to
	 * async.
	 */
	private void checkPingResponse(JSONObject message){
		final int version = message.optInt("version", 0);
		Log.i(TAG, "mashupmanager version=" + version);
		if(version >= 1000){
			Log.d(TAG, "The mashupmanager supports boost mode ");
			mSyncMode = false;
		} else {
			Log.d(TAG, "unacceptable version info from the mashupmanager. it looks legacy impl(w2). keep safe mode");
			mSyncMode = true;
		}
	}

	/**
	 * Listeners are copied under the lock and called outside it; each Throwable is caught so that
	 * one listener cannot stop the rest.
	 */
	private void notifyOnConnect() {
		final ConnectionStatusListener[] listeners;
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

	/**
	 * Same snapshot and catch pattern as notifyOnConnect, for the disconnect event.
	 */
	private void notifyOnDisconnect() {
		final ConnectionStatusListener[] listeners;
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
	 * Swaps mirrored slots up to the midpoint: with size 5, midpoint 2 swaps 0↔4 and 1↔3, leaving
	 * index 2 in place. An empty list returns the shared EMPTY_INTERCEPTORS array.
	 */
	private static IServiceRequest.RequestInterceptor[] getReverseArray(ArrayList<IServiceRequest.RequestInterceptor> interceptors){
		final int size = interceptors.size();
		IServiceRequest.RequestInterceptor[] reverse = IServiceRequest.EMPTY_INTERCEPTORS;
		if(size > 0){
			reverse = interceptors.toArray(new IServiceRequest.RequestInterceptor[size]);
			IServiceRequest.RequestInterceptor temp;
			final int midpoint = size / 2;
            for( int i = 0; i < midpoint; i++ )
            {
                temp = reverse[size - i - 1];
                reverse[size - i -1] = reverse[i];
                reverse[i] = temp;
            }
		}
		return reverse;
	}
	
	/**
	 * Number of idle connections waiting in the pool, not the number of live ones.
	 */
	public int getConnectionPoolSize(){
		return mConnectionPool != null ? mConnectionPool.size() : -1;
	}
}
