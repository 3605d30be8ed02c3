/*
 * Runs the server side of a Wi-Fi Direct link. It binds five listening sockets on random high
 * ports, binds to WifiDirectService, and handles that service's status messages on its own handler
 * thread. Status 104 sends the P2P MAC address and the five ports to the peer through the
 * Bluetooth manager. A connection-info message then starts a ConnectionThread, which accepts one
 * client per socket and fills both the connection list and the pool. Requests borrow sockets
 * through getConnection and releaseConnection, and registered interceptors may claim incoming
 * requests first.
 */
package com.lge.swp.mashup.connectivity.wifid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.connectivity.bluetooth.BluetoothConnection;
import com.lge.swp.mashup.connectivity.bluetooth.BluetoothConnectionManager;
import com.lge.util.Util;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiDirectConnectionManager implements IConnectionManager {

	private static final String TAG = "WifiDirectConnectionManager";

	/**
	 * Number of parallel slots. It sizes the pool, the connection list, the executor, the server
	 * socket array and the port array.
	 */
	public static final int CONNECTION_COUNT = 5;
	/**
	 * Accept attempts per slot in connect. After a failed attempt the wait is SLEEP_START times
	 * retry squared, so 200, 800, 1800, 3200 and 5000 ms.
	 */
	private static final int MAX_RETRY = 5;
	private static final int SLEEP_START = 200;
	/**
	 * Milliseconds getConnection waits for a free pooled connection before it throws.
	 */
	private static final int POLL_TIMEOUT = 5000;

	/**
	 * Command name under which sendMsgToStartWFDS sends every Bluetooth message; the cmd field
	 * inside the JSON tells the kinds apart.
	 */
	public static final String COMMAND_START_WFDS = "wfds";

	private final String mLocalAddress;

	/**
	 * Shared by every instance, so ids from generateId stay distinct even when two are made in the
	 * same millisecond.
	 */
	private static final AtomicInteger sSequence = new AtomicInteger();

	private Context mCtx;

	/**
	 * Overwritten by each client socket accepted in connect, so it holds the last peer accepted;
	 * getName returns it too.
	 */
	private String mAddress;
	private String mId;

	private ConnectionThread mConnectionThd;

	private BluetoothConnectionManager mBtConMgr;

	/**
	 * Ports bound recently, oldest first. makePort skips any port in it, and makeSocket trims it
	 * once it holds more than twenty entries.
	 */
	private ArrayList<Integer> mServicePortList = new ArrayList<Integer>();
	/**
	 * Current port per slot; index i matches mServerSocket[i] and connection id i.
	 */
	private int[] servicePort = new int[CONNECTION_COUNT];

	private TimerTask resetTimerTask = new TimerTask() {
		@Override
		public void run() {
			resetWfdsStatus();
		}
	};

	/**
	 * calledStartWfds is set when the port offer goes out and cleared by resetWfdsStatus or a
	 * connection-info message; calledStopWfds is set on shutdown. Status DISCONNECTED closes
	 * connections only when wfdsConnected is set and neither flag is.
	 */
	private boolean calledStartWfds = false;
	private boolean calledStopWfds = false;
	private boolean wfdsConnected = false;

	private boolean mShutdown = false;

	private WifiDirectService mService;

	/**
	 * Receives the service's status messages on the ActivityHandler thread. It is handed to the
	 * service in onServiceConnected.
	 */
	public ActivityClientHandler mActivityHandler;

	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.d(TAG, "onServiceConnected");
			// Passing the handler to the bound service is how every status message reaches
			// ActivityClientHandler.
			mService = ((WifiDirectService.WifiDirectClientServiceBinder) binder).getService();
			mService.setActivityHandler(mActivityHandler);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "onServiceDisconnected");
			mService.setActivityHandler(null);
			mService = null;
		}
	};

	private WifiP2pDevice mThisDevice;

	/**
	 * Idle connections ready to lend: getConnection takes from it and releaseConnection puts back.
	 * mConnections keeps every accepted connection, whether lent or not.
	 */
	private final PriorityBlockingQueue<WifiDirectConnection> mConnectionPool = new PriorityBlockingQueue<WifiDirectConnection>(
			CONNECTION_COUNT);
	private final ArrayList<WifiDirectConnection> mConnections = new ArrayList<WifiDirectConnection>(
			CONNECTION_COUNT);
	/**
	 * Checked newest first by onRequest. shutdown and closeConnections clear it while holding the
	 * mConnections lock rather than its own.
	 */
	private final ArrayList<IServiceRequest.RequestInterceptor> mInterceptors = new ArrayList<IServiceRequest.RequestInterceptor>();
	private final ArrayList<ConnectionStatusListener> mListeners = new ArrayList<ConnectionStatusListener>();
	/**
	 * Set to null by shutdown, which the schedule methods take as a signal to drop tasks.
	 */
	private Timer mTimer = new Timer();

	private final ExecutorService mExecutorService = Executors
			.newFixedThreadPool(CONNECTION_COUNT);

	/**
	 * Listening sockets, one per slot; a slot is null when its bind failed.
	 */
	private ServerSocket[] mServerSocket = null;
	private String mGroupOwnerIpAddr;

	public WifiDirectConnectionManager(final Context ctx) {
		this(ctx, null);
	}

	public WifiDirectConnectionManager(final Context ctx,
			final ConnectionStatusListener statusListener) {
		mCtx = ctx;
		// initialize runs first: it binds the server sockets, starts the handler thread and binds
		// WifiDirectService. The service callback arrives later on the main thread.
		initialize();
		mLocalAddress = "WFDS_LOCAL_ADDR";
		if (statusListener != null) {
			addConnectionStatusListener(statusListener);
		}
	}

	/**
	 * Hands the task to the executor unless the executor has been shut down, in which case the
	 * task is logged and dropped rather than rejected.
	 */
	public void postRunnable(Runnable r) {
		if (mExecutorService.isTerminated() || mExecutorService.isShutdown()) {
			Log.w(TAG,
					"The ExecutorService was already terminated. the task will be ignored");
		} else {
			mExecutorService.execute(r);
		}
	}

	/**
	 * Returns false instead of throwing when the timer is gone after shutdown or has already been
	 * cancelled.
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
			Log.w(TAG,
					"The Timer was already canceled. the task will be ignored");
		}
		return result;
	}

	public boolean schedule(TimerTask t, long when, long interval) {
		boolean result = false;
		if (mTimer != null) {
			try {
				mTimer.schedule(t, when, interval);
				result = true;
			} catch (IllegalStateException e) {
				Log.w(TAG, "Invalid Timer state", e);
			}
		} else {
			Log.w(TAG,
					"The Timer was already canceled. the task will be ignored");
		}
		return result;
	}

	/**
	 * Takes a pooled connection, waiting up to POLL_TIMEOUT, and opens it; throws IOException when
	 * none frees up in time.
	 */
	public WifiDirectConnection open() throws IOException {
		final WifiDirectConnection conn = getConnection();
		conn.open();
		return conn;
	}

	/**
	 * Picks fresh ports with makePort, then closes each slot's old server socket and binds a new
	 * one to the slot's new port. A slot whose bind fails is left null, which connect treats as a
	 * reason to rebind.
	 */
	private void initServerSocket() {
		if (mServerSocket == null) {
			mServerSocket = new ServerSocket[CONNECTION_COUNT];
		}

		makePort();

		for (int i = 0; i < CONNECTION_COUNT; i++) {
			if (mServerSocket[i] != null) {
				try {
					mServerSocket[i].close();
					mServerSocket[i] = makeSocket(servicePort[i]);
				} catch (IOException e) {
					Log.d(TAG, "close io exception");
					e.printStackTrace();
				}
			} else {
				mServerSocket[i] = makeSocket(servicePort[i]);
			}
			if (mServerSocket[i] != null) {
				Log.d(TAG, "local port = " + mServerSocket[i].getLocalPort());
			}
		}
	}

	private void initialize() {
		initServerSocket();

		final HandlerThread handlerThread = new HandlerThread(
				"ActivityHandler");
		handlerThread.start();
		mActivityHandler = new ActivityClientHandler(handlerThread.getLooper());

		doBindService();
	}

	/**
	 * @return the address
	 */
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
	public IResourceLoader getResourceLoader(final String accessKey) {
		return new WifiDirectResourceLoader(this);
	}

	@Override
	public IServiceRequest getServiceRequest(final String accessKey) {
		return new WifiDirectServiceRequest(this);
	}

	@Override
	public boolean cancel(final String messageId) throws IOException,
			JSONException {
		// Offers the message id to each live connection in turn and stops at the first one that
		// reports it cancelled; returns false when no connection knows the id.
		boolean result = false;
		synchronized (mConnections) {
			for (WifiDirectConnection conn : mConnections) {
				if (conn.cancel(messageId)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public synchronized void shutdown() {
		shutdown(false);
	}

	/**
	 * calledStopWfds lets the teardown run only while the flag is clear, and it also stops a later
	 * DISCONNECTED status from calling closeConnections. The peer is told over Bluetooth to close
	 * its sockets before the local ones close.
	 */
	public synchronized void shutdown(final boolean skipCancel) {
		Log.i(TAG, "Shutdown WifiDirectConnectionManager");
		mShutdown = true;

		if (!calledStopWfds) {
			calledStopWfds = true;

			JSONObject data = new JSONObject();
			try {
				data.put("closeSocket", null);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			sendMsgToStartWFDS("closeSocket", data);

			synchronized (mConnections) {
				// Removes from the end so the indexes of the remaining entries stay valid. With
				// skipCancel, pending requests are cancelled first, and the finally block still
				// closes the socket if cancelAll throws.
				for (int i = mConnections.size(); i > 0; --i) {
					final WifiDirectConnection conn = mConnections.remove(i - 1);
					if (conn != null) {
						try {
							if (skipCancel) {
								try {
									conn.cancelAll();
								} finally {
									Log.i(TAG,
											"Closing the socket connection for the port "
													+ conn.getName());
									conn.closeSocket(skipCancel);
								}
							} else {
								Log.i(TAG,
										"Closing the socket connection for the port "
												+ conn.getName());
								conn.closeSocket(skipCancel);
							}
						} catch (IOException e) {
							Log.w(TAG,
									"Unable to close the connection "
											+ conn.getName(), e);
						}
					}
				}
				mInterceptors.clear();

				// Closing the listening sockets makes any accept blocked in connect throw.
				if (mServerSocket != null) {
					for (int i = 0; i < CONNECTION_COUNT; i++) {
						if (mServerSocket[i] != null) {
							try {
								mServerSocket[i].close();
							} catch (IOException e) {
								Log.w(TAG, "Unable to close the server socket " + i, e);
							}
						}
					}
				}

				if (mService != null) {
					mService.endConnection();
				}
				doStopService();

				// Quitting the looper stops the ActivityHandler thread, so no status message is
				// handled after this.
				Looper looper = mActivityHandler != null ? mActivityHandler.getLooper() : null;
				if (looper != null) {
					looper.quit();
				}

				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
			}
			if (mActivityHandler != null) {
				mActivityHandler.removeMessages(0);
			}
		}

		// Runs outside the flag check, so a repeated shutdown still reaches the executor; running
		// tasks finish and new ones are refused.
		if (!mExecutorService.isTerminated() && !mExecutorService.isShutdown()) {
			mExecutorService.shutdown();
		}
	}

	@Override
	public void addRequestInterceptor(IServiceRequest.RequestInterceptor interceptor) {
		Log.d(TAG, "add RequestInterceptor " + interceptor.getName());
		synchronized (mInterceptors) {
			mInterceptors.add(interceptor);
		}
	}

	@Override
	public void removeRequestInterceptor(IServiceRequest.RequestInterceptor interceptor) {
		Log.d(TAG, "remove RequestIntercepter " + interceptor.getName());
		synchronized (mInterceptors) {
			mInterceptors.remove(interceptor);
		}
	}

	@Override
	public boolean isConnected() {
		// True only when the service is bound, the service reports a link, and at least one client
		// socket has been accepted.
		return mService != null && mService.isConntected()
				&& mConnections.size() > 0;
	}

	@Override
	public boolean isTerminated() {
		return mShutdown;
	}

	@Override
	public void flush() {
	}

	@Override
	public void post(Runnable r, boolean inbound) {
		// The inbound flag is ignored, and unlike postRunnable this does not check whether the
		// executor is shut down.
		mExecutorService.submit(r);
	}

	@Override
	public void addConnectionStatusListener(
			final ConnectionStatusListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	@Override
	public void removeConnectionStatusListener(
			final ConnectionStatusListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// Package level api

	WifiDirectConnection getConnection() throws IOException {
		// Blocks for up to POLL_TIMEOUT ms. A timeout and an interrupt both surface as
		// IOException, and the interrupt case carries the cause.
		Log.i(TAG, "Take a connection from the Connection Pool. pool size="
				+ mConnectionPool.size());
		try {
			final WifiDirectConnection conn = mConnectionPool.poll(POLL_TIMEOUT, TimeUnit.MILLISECONDS);
			if (conn == null) {
				throw new IOException(
						"Unable to take a connection form the Connection Pool");
			}
			Log.d(TAG, "Taken " + conn.getName());
			return conn;
		} catch (InterruptedException e) {
			throw new IOException(
					"Unable to take a connection form the Connection Pool", e);
		}
	}

	void releaseConnection(WifiDirectConnection conn) {
		Log.d(TAG, "Returning " + conn.getName() + " into Connection Pool.");
		// The contains check keeps a connection from sitting in the pool twice when it is released
		// more than once.
		if (!mConnectionPool.contains(conn)) {
			mConnectionPool.add(conn);
			Log.d(TAG, "Added pool size=" + mConnectionPool.size());
		} else {
			Log.w(TAG, "The connection " + conn.getName()
					+ " is in the connection pool."
					+ " this operation will be ignored");
		}
	}

	String generateId() {
		// Builds ids such as WFDS_LOCAL_ADDR_1000_7 for the eighth id made in this process at time
		// 1000.
		return mLocalAddress + "_" + System.currentTimeMillis() + "_"
				+ sSequence.getAndIncrement();
	}

	boolean onRequest(String id, String url, String method, Object body,
			IServiceRequest.ResponseCallback callback) {
		// Walks the interceptors from newest to oldest, and the first that returns true claims the
		// request. An interceptor that throws is logged and skipped; false means nobody claimed
		// the request.
		synchronized (mInterceptors) {
			for (int i = mInterceptors.size(); i > 0; --i) {
				final IServiceRequest.RequestInterceptor interceptor = mInterceptors
						.get(i - 1);
				try {
					if (interceptor.onRequest(id, url, method, body, callback)) {
						Log.d(TAG, "a request " + id + "," + url + "," + method
								+ " has been intercepted by "
								+ interceptor.getName());
						return true;
					}
				} catch (Throwable t) {
					Log.w(TAG,
							"Unexpected exception while intercepting the request"
									+ " from " + interceptor.getName(), t);
				}
			}
			return false;
		}
	}

	void onDisconnected(WifiDirectConnection connection) {
		// Drops a closed connection from both the list and the pool so it is neither lent nor
		// cancelled again. It then clears the start and stop flags so a new port offer can go out.
		synchronized (mConnections) {
			mConnections.remove(connection);
			mConnectionPool.remove(connection);
		}
		if (mConnections != null) {
			Log.d(TAG, "connection pool size = " + mConnections.size());
		}
		resetWfdsStatus();
	}

	 /**
	  * Close all connections.
	  */
	 public synchronized void closeConnections () {
		// Works like shutdown but keeps the service, handler thread, timer and executor alive, and
		// cancels pending requests before closing each socket. It ends by rebinding the server
		// sockets on new ports, so the next port offer from status 104 carries fresh values.
		Log.i(TAG, "closeConnections");
		
		JSONObject data = new JSONObject();
		try {
			data.put("closeSocket", null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		sendMsgToStartWFDS("closeSocket", data);
	
		synchronized (mConnections) {
			for (int i = mConnections.size(); i > 0; --i) {
				final WifiDirectConnection conn = mConnections.remove(i - 1);
				if (conn != null) {
					try {
							try {
								conn.cancelAll();
							} finally {
								Log.i(TAG, "Closing the socket connection for the port "
											+ conn.getName());
								conn.closeSocket(false);
							}
					} catch (IOException e) {
						Log.w(TAG,
								"Unable to close the connection " + conn.getName(), e);
					}
				}
			}

			mInterceptors.clear();
			initServerSocket();
		}
	 }

	private void notifyOnConnect() {
		// Called by ConnectionThread once at least one socket is accepted. The flags are cleared
		// first, so a later DISCONNECTED status can trigger closeConnections again.
		resetWfdsStatus();

		synchronized (mListeners) {
			for (ConnectionStatusListener listener : mListeners) {
				try {
					listener.onConnected(this);
				} catch (Throwable t) {
					Log.w(TAG, "Unexpected throwable from ConnectionStatusListener "
							+ listener.getName() + " while notifying OnConnect event", t);
				}
			}
		}
	}

	private void notifyOnDisconnect() {
		synchronized (mListeners) {
			for (ConnectionStatusListener listener : mListeners) {
				try {
					listener.onDisconnected(WifiDirectConnectionManager.this);
				} catch (Throwable t) {
					Log.w(TAG, "unexpected throwable from ConnectionStatusListener "
							+ listener.getName() + " while notifying onDisconnected event", t);
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// Private API

	private WifiDirectConnection connect(final int id, final int port) {
		// Accepts one client on slot id's server socket, trying up to MAX_RETRY times. On success
		// the peer address becomes mAddress and mId and a connection wraps the socket; after every
		// attempt fails it returns null.
		Log.i(TAG, "Create a connection id = " + id + " with port " + port);

		WifiDirectConnection connection = null;
		int retry = 0;

		while (retry++ < MAX_RETRY) {
			try {
				if (mServerSocket[id] != null) {
					// Blocks until a peer connects; if the server socket is closed meanwhile, the
					// call throws and the loop retries below.
					Socket clientSoket = mServerSocket[id].accept();
					mAddress = clientSoket.getInetAddress().toString();
					mId = Util.toFSSafeString("wifid-" + mAddress);
					connection = new WifiDirectConnection(id, port, this,
							clientSoket);
					return connection;
				} else {
					// A null slot means the last bind failed: every slot is rebound on new ports,
					// and the loop waits three seconds and retries without the quadratic backoff.
					Log.d(TAG, "server socket is null");
					initServerSocket();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
			} catch (IOException e) {
				Log.w(TAG, "Unable to create socket for the port " + port
						+ ", retry = " + retry, e);
				e.printStackTrace();
			}
			// Quadratic backoff: retry 1 waits 200 ms and retry 3 waits 1800 ms. The rebind
			// afterwards gives every slot a new port.
			long sleepTime = SLEEP_START * retry * retry;
			try {
				Thread.sleep(sleepTime);
				initServerSocket();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.w(TAG, "fail to create wifi direct connection for " + port);
		return connection;
	}

	// //////////////////////////////////////////////////////////
	// WifiDirect Service

	private void doBindService() {
		Log.d(TAG, "doBindService");
		mCtx.bindService(new Intent(mCtx, WifiDirectService.class),
				mServiceConn, Context.BIND_AUTO_CREATE);
	}

	private void doStopService() {
		// Stops the started service, then drops this binding.
		Log.d(TAG, "doStopService");
		Intent i = new Intent(mCtx, WifiDirectService.class);
		mCtx.stopService(i);
		mCtx.unbindService(mServiceConn);
	}

	/**
	 * Runs on the ActivityHandler thread. Message 0 asks the service to start a Wi-Fi Direct
	 * connection when ConnectionThread runs past 20 s; 11 carries a status in arg1; 31 carries
	 * WifiP2pInfo and starts accepting; 104 sends the port offer.
	 */
	public class ActivityClientHandler extends Handler {
		public ActivityClientHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Log.d(TAG, "ActivityClientHandler STATUS_INITIALIZING");
				mService.startWifiDirectConnection();
				break;
			case 11:
				int status = msg.arg1;
				Log.d(TAG, "handler = " + mActivityHandler);
				// getNetworkStatusString is called for its side effects as well as its label: it
				// tracks the group-owner state, may close connections and may post message 104.
				Log.d(TAG, "Network status : " + getNetworkStatusString(status));
				break;
			case 21: {
				WifiP2pDevice info = (WifiP2pDevice) msg.obj;
				StringBuilder sb = new StringBuilder();
				sb.append("Device info : \n").append(info.toString());
				Log.d(TAG, sb.toString());
				break;
			}
			case 31: {
				calledStartWfds = false;
				WifiP2pInfo info = (WifiP2pInfo) msg.obj;
				StringBuilder sb = new StringBuilder();
				sb.append("Connection info : \n")
						.append("IsGroupFormed=")
						.append(info.groupFormed)
						.append(", IsGroupOwner=")
						.append(info.isGroupOwner)
						.append(", Owner IP= ")
						.append(info.groupOwnerAddress.getHostAddress());
				Log.d(TAG, sb.toString());

				sb = new StringBuilder("Remote address :");
				sb.append(info.groupOwnerAddress.toString());
				Log.d(TAG, sb.toString());
				// Sleeps five seconds on this handler thread before starting ConnectionThread, so
				// other status messages wait in the queue meanwhile.
				notifyOnWifiDirectConnect();

				break;
			}
			case 51:
				String info = (String) msg.obj;
				Log.d(TAG, "Received msg: " + info);
				break;
			case 28: {
				Log.d(TAG, "");
				break;
			}
			case 38: {
				Log.d(TAG, "");
				break;
			}
			case 104: {
				calledStartWfds = false;
				// calledStartWfds is cleared just before this check, so with a Bluetooth manager
				// set, every 104 message builds the offer. The offer holds the p2p0 MAC and the
				// five ports and is sent only while the Bluetooth link is up.
				if (!calledStartWfds && mBtConMgr != null) {
					String macAddr = getDeviceMacAddress("p2p0");
					calledStartWfds = true;
					JSONObject data = new JSONObject();
					JSONArray port = new JSONArray();
					// Five fixed entries, one per slot, matching CONNECTION_COUNT.
					port.put(servicePort[0]);
					port.put(servicePort[1]);
					port.put(servicePort[2]);
					port.put(servicePort[3]);
					port.put(servicePort[4]);
					Log.d(TAG, "port data = " + port.toString());
					try {
						data.put("macAddr", macAddr);
						data.put("port", port);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mBtConMgr.isConnected()) {
						sendMsgToStartWFDS("data", data);
					}
				}
				break;
			}
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Maps a service status code to a log label. Three codes also change state: 52 marks the link
	 * as up, 54 closes connections when that link drops outside a start or stop, and 104 posts
	 * message 104 to trigger the port offer.
	 */
	private String getNetworkStatusString(int status) {
		String strReturn = null;
		switch (status) {
		case 0:
			strReturn = "INITIALIZING";
			break;
		case 1:
			strReturn = "REGISTER_AND_DISCOVER";
			break;
		case 2:
			strReturn = "ON_REGISTER_AND_DISCOVER";
			break;
		case 3:
			strReturn = "ADD_LOCAL_SERVICE";
			break;
		case 4:
			strReturn = "ADDING_LOCAL_SERVICE";
			break;
		case 5:
			strReturn = "ADD_LOCAL_SERVICE_SUCCESS";
			break;
		case 6:
			strReturn = "ADD_LOCAL_SERVICE_FAIL";
			break;
		case 11:
			strReturn = "ADD_SERVICE_REQUEST";
			break;
		case 12:
			strReturn = "ADDING_SERVICE_REQUEST";
			break;
		case 13:
			strReturn = "ADD_SERVICE_REQUEST_SUCCESS";
			break;
		case 14:
			strReturn = "ADD_SERVICE_REQUEST_FAIL";
			break;
		case 20:
			strReturn = "STATUS_START_DISCOVER_PEERS";
			break;
		case 21:
			strReturn = "START_DISCOVER_SERVICE";
			break;
		case 22:
			strReturn = "DISCOVERING_SERVICE";
			break;
		case 23:
			strReturn = "START_DISCOVER_SUCCESS";
			break;
		case 24:
			strReturn = "START_DISCOVER_FAIL";
			break;
		case 31:
			strReturn = "TEXT_RECORD_AVAILABLE";
			break;
		case 32:
			strReturn = "SERVICE_AVAILABLE";
			break;
		case 41:
			strReturn = "CONNECT_P2P";
			break;
		case 42:
			strReturn = "CONNECTING_PEER";
			break;
		case 43:
			strReturn = "CONNECT_SUCCESS";
			break;
		case 44:
			strReturn = "CONNECT_FAIL";
			break;
		case 51:
			strReturn = "CONNECTION_INFO_AVAILABLE";
			break;
		case 52:
			strReturn = "CONNECTED_AS_GROUP_OWNER";
			wfdsConnected = true;
			break;
		case 53:
			strReturn = "CONNECTED_AS_GROUP_CLIENT";
			break;
		case 54:
			strReturn = "DISCONNECTED";
			if (wfdsConnected && !calledStartWfds && !calledStopWfds) {
				wfdsConnected = false;
				closeConnections();
			}
			break;
		case 101:
			strReturn = "RESET_WIFI";
			break;
		case 102:
			strReturn = "CHECK_WIFI_STATUS";
			break;
		case 103:
			strReturn = "STATUS_WAIT_AFTER_RESET_WIFI";
			break;
		case 104:
			strReturn = "STATUS_WAIT_AFTER_DISCOVER";
			if (mActivityHandler != null) {
				Message msg = mActivityHandler.obtainMessage(104);
				mActivityHandler.sendMessage(msg);
			}
			break;
		case 1000:
			strReturn = "P2P_CONNECTION_SUCCESS";
			break;
		default:
			strReturn = "Invalid status..." + status;
			break;
		}
		return strReturn;
	}

	/**
	 * Binds a listening socket to port on every local address. SO_REUSEADDR is set before the bind
	 * so a port with connections still in TIME_WAIT can be bound. On failure the socket is closed,
	 * null is returned and the port is not recorded.
	 */
	public ServerSocket makeSocket(int port) {
		ServerSocket soc = null;
		try {
			Log.d(TAG, "+ HostSocket: making socket port= " + port);
			soc = new ServerSocket();
			soc.setReuseAddress(true);
			soc.bind(new InetSocketAddress(port));
			// With more than twenty entries the five oldest are dropped, so the list peaks at 21:
			// 21 becomes 16, then 17 after the add.
			if (mServicePortList.size() > (CONNECTION_COUNT * 4)) {
				// drop the five oldest ports
				mServicePortList.remove(0);
				mServicePortList.remove(0);
				mServicePortList.remove(0);
				mServicePortList.remove(0);
				mServicePortList.remove(0);
			}
			mServicePortList.add(port);
		} catch (IOException e) {
			Log.e(TAG, "io exception");
			e.printStackTrace();
			try {
				Log.e(TAG, "socket close in exception ");
				if (soc != null) {
					soc.close();
				}
			} catch (IOException ee) {
				ee.printStackTrace();
			}
			soc = null;
		}
		return soc;
	}

	/**
	 * Starts ConnectionThread on first use. Otherwise the old thread is interrupted and replaced
	 * only if it is no longer alive, so a thread still in the accept loop keeps running and no
	 * second one starts.
	 */
	private void startConnectionThread() {
		Log.d(TAG, "startConnectionThread");
		if (mConnectionThd == null) {
			Log.d(TAG, "startConnectionThread new");
			mConnectionThd = new ConnectionThread();
			mConnectionThd.start();
		} else {
			mConnectionThd.interrupt();
			Log.d(TAG, "mConnectionThd is alive = " + mConnectionThd.isAlive());
			if (!mConnectionThd.isAlive()) {
				mConnectionThd = new ConnectionThread();
				mConnectionThd.start();
			}
		}
	}

	/**
	 * Returns the raw bytes of the first non-loopback IPv4 address in interface enumeration order,
	 * or null when there is none or the lookup fails.
	 */
	private byte[] getLocalIPAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private String getDottedDecimalIP(byte[] ipAddr) {
		String ipAddrStr = "";

		for (int i = 0; i < ipAddr.length; i++) {
			if (i > 0) {
				ipAddrStr += ".";
			}
			// Masking with 0xFF turns Java's signed byte into 0..255, so the bytes -64, -88, 49, 1
			// become 192.168.49.1.
			ipAddrStr += ipAddr[i] & 0xFF;
		}
		Log.d(TAG, "ip = " + ipAddrStr);
		return ipAddrStr;
	}

	/**
	 * Refills the pool from scratch. Message 0 is scheduled 20 s ahead and removed when the loop
	 * ends, so the service is asked to start a connection only if accepting takes longer than
	 * that. The mConnections lock is held for the whole loop, so cancel, onDisconnected, shutdown
	 * and closeConnections wait until every slot is accepted or given up.
	 */
	class ConnectionThread extends Thread {
		@Override
		public void run() {
			boolean connected = false;
			Log.d(TAG, "ConnectionThread");
			
			Message msg = mActivityHandler
					.obtainMessage(0);
			mActivityHandler.sendMessageDelayed(msg, 20000);
			synchronized (mConnections) {
				mConnectionPool.clear();
				mConnections.clear();
				for (int i = 0; i < CONNECTION_COUNT; i++) {
					int port = servicePort[i];
					WifiDirectConnection connection = connect(i, port);
					if (connection != null) {
						Log.i(TAG,
								"A connection " + connection.getPort()
										+ " has been added. pool size="
										+ mConnectionPool.size());
						mConnections.add(connection);
						mConnectionPool.add(connection);
						connected = true;
					} else {
						Log.e(TAG, "Fail to create socket for the port " + port);
					}
				}
				mActivityHandler.removeMessages(0);
			}
			// Listeners hear onConnected only if at least one slot got a client.
			if (connected) {
				notifyOnConnect();
			}
		}
	}

	/**
	 * Listeners get onConnected here, right after the accept thread starts and before any socket
	 * is accepted. They get it again from notifyOnConnect once the accept loop ends with a
	 * connection.
	 */
	private void notifyOnWifiDirectConnect() {
		Log.d(TAG, "notifyOnWifiDirectConnect");
		
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		startConnectionThread();
		synchronized (mListeners) {
			for (ConnectionStatusListener listener : mListeners) {
				try {
					listener.onConnected(this);
				} catch (Throwable t) {
					Log.w(TAG, "unexpected throwable from ConnectionStatusListener "
							+ listener.getName() + " while notifying onDisconnected event", t);
				}
			}
		}
	}

	public void addBTConnectionMgr(BluetoothConnectionManager btMgr) {
		mBtConMgr = btMgr;
	}

	/**
	 * Formats the interface's hardware address as colon-separated lowercase hex; %02x on a byte
	 * prints its unsigned value, so the bytes 2 and -1 give 02:ff. Falls back to a fixed
	 * placeholder string when the interface or its address is missing.
	 */
	public String getDeviceMacAddress(String iface) {
		String macAddr = null;
		StringBuilder sb = null;
		NetworkInterface network = null;
		if (iface != null) {
			try {
				network = NetworkInterface.getByName(iface);
				byte[] mac = network != null ? network.getHardwareAddress() : null;
				if (mac != null) {
					sb = new StringBuilder();
					for (int i = 0; i < mac.length; i++) {
						sb.append(String.format("%02x%s", mac[i],
								(i < mac.length - 1) ? ":" : ""));
					}
					macAddr = sb.toString();
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}

		if (macAddr == null) {
			Log.d(TAG, "Cannot get Mac Address for " + iface);
			macAddr = "00:00:00:00:00:00";
		}

		return macAddr;
	}

	/**
	 * Draws one port per slot between 49152 and 65534 (nextInt(0x3fff) yields 0..16382, plus
	 * 0xC000), redrawing while the port is in mServicePortList. A draw of 100 gives 49252.
	 */
	private void makePort() {
		Random random = new Random();
		if (servicePort != null) {
			boolean hasPort = true;
			int port = 0;
			for (int i = 0; i < servicePort.length; i++) {
				while (hasPort) {
					port = random.nextInt(0x3fff) + 0xC000;
					hasPort = mServicePortList.contains(new Integer(port));
					Log.d(TAG, "port = " + port + " has Port = " + hasPort);
				}
				servicePort[i] = port;
				hasPort = true;
			}
		}
	}

	/**
	 * Clearing both flags re-enables the DISCONNECTED handling in getNetworkStatusString and lets
	 * case 104 send a new offer.
	 */
	private void resetWfdsStatus() {
		calledStartWfds = false;
		calledStopWfds = false;
	}

	/**
	 * Opens a Bluetooth connection, writes the command into msg under cmd (changing the caller's
	 * object) and sends it as a wfds request, closing the connection in finally. The reply is only
	 * logged, failures are logged and never thrown, and nothing is sent without a Bluetooth
	 * manager.
	 */
	public void sendMsgToStartWFDS(String cmd, JSONObject msg) {
		if (mBtConMgr == null) {
			Log.w(TAG, "No Bluetooth connection manager, sendStartWfds skipped");
			return;
		}
		try {
			Log.d(TAG, "sendMsgToStartWFDS");
			BluetoothConnection conn = mBtConMgr.open();

			try {
				String id = mBtConMgr.generateId();
				msg.put("cmd", cmd);
				conn.send(id, WifiDirectConnectionManager.COMMAND_START_WFDS,
						null, null, msg,
						new BluetoothConnection.SendResultCallback() {
							@Override
							public void onResponse(BluetoothConnection conn,
									String requestId, JSONObject response,
									boolean completed) {
								Log.v(TAG, "response = " + response.toString());
								try {
									// A status of 200 carries a message field; any other code is
									// logged as unknown.
									int responseCode = response.getInt("status");
									if (responseCode == 200) {
										String message = response
												.getString("message");
										Log.d(TAG, "response message = "
												+ message);
									} else {
										Log.w(TAG, "Unknown response code "
												+ responseCode);
									}
								} catch (Exception e) {
									Log.w(TAG,
											"Unexpected exception while handling the response "
													+ response.toString(), e);
								} finally {
									Log.d(TAG, "finally");
								}
							}
						});
			} finally {
				conn.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "Unexpected IOException while sendStartWfds ", e);
		} catch (JSONException e) {
			Log.w(TAG, "Unexpected JSONException while sendStartWfds ", e);
		}
	}

}
