/*
 * Carries JSON request/response traffic over one BluetoothSocket, with each message written as
 * UTF-8 text ended by a zero byte. A send registers a listener under the message id, writes the
 * frame and starts a timeout timer; on timeout the listener may resend, up to three times, before
 * it gets an error response. A MessageReceiver thread started by connect reads raw chunks and
 * hands them to the current MessageConsumer. The default consumer rebuilds frames, parses them and
 * dispatches them by id, while a DummyContentConsumer can take over to skip raw content. Holders
 * call open and close to count references, and the pending-id set decides whether release by the
 * manager happens at once or later.
 */
package com.lge.swp.mashup.connectivity.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.lge.swp.mashup.connectivity.util.ErrorResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage the Bluetooth connection and protocol including send, receive, connection, etc
 */
public class BluetoothConnection implements Comparable<BluetoothConnection> {

	private static final String TAG = "BluetoothConnection";

	/**
	 * Size of the chunk the receiver thread reads per call; frames may span or share chunks.
	 */
	private static final int BUFFER_SIZE = 8192;
	private static final String MESSAGE_ID = "id";
	private static final String MESSAGE_COMMAND = "command";
	private static final String MESSAGE_URL = "url";
	private static final String MESSAGE_METHOD = "method";
	private static final String MESSAGE_PARAM = "param";
	private static final String MESSAGE_COMPRESS = "compress";
	private static final String METHOD_COMPRESS = "gzip";
	private static final String COMMAND_PING = "ping";
	private static final String COMMAND_CANCEL = "cancel";

	/**
	 * Default timeout per request in milliseconds; a "__mashup_timeout" entry in a JSONObject
	 * param replaces it for that request.
	 */
	private static final long REQUEST_TIME_OUT = 20 * 1000;
	/**
	 * Resends allowed after a timeout: retry runs while retryCount is 0, 1 or 2, so a request is
	 * written at most four times.
	 */
	private static final int TIMEOUT_MAX_RETRY = 3;

	/**
	 * Write attempts after the first failed one, so write tries a frame up to six times before
	 * rethrowing.
	 */
	private static final int MAX_RETRY = 5;

	private static final String ENCODING = "UTF-8";

	/* NICKNAMES are used to build readable connection names */
	private static final String NICKNAMES[] = { "Mercury", "Venus", "Earth", "Mars", "Jupiter", "Saturn", "Uranus",
			"Neptune", "Pluto" };

	/**
	 * Orders by pending messages, then by registered listeners, then by
	 * release timestamp.
	 */
	@Override
	public int compareTo(BluetoothConnection another) {
		// Example: A with 2 pending and B with 5 gives -3, so A sorts first; only equal counts
		// fall through to listeners and then timestamps. Long.signum keeps the long difference
		// from being cut to int.
		int result = 0;

		int pending = mPending.size();
		int pendingAnother = another.mPending.size();
		if (pending == pendingAnother) {
			int messages = mListenerMap.size();
			int messagesAnother = another.mListenerMap.size();
			if (messages == messagesAnother) {
				result = Long.signum(mReleasedTimestamp - another.mReleasedTimestamp);
			} else {
				result = mListenerMap.size() - another.mListenerMap.size();
			}
		} else {
			result = pending - pendingAnother;
		}

		return result;
	}

	private final String mUUID;
	private final BluetoothSocket mSocket;
	private final BluetoothConnectionManager mManager;

	/**
	 * Set by connect and nulled by closeSocket; write logs and returns without error when the
	 * output stream is null.
	 */
	private OutputStream mOutputStream;
	private InputStream mInputStream;

	private final int mConnectionId;
	private final String mName;

	/**
	 * Returns how many bytes of buffer, starting at offset, it took; the receiver adds this to its
	 * offset and calls again until the chunk is used up.
	 */
	interface MessageConsumer {
		int onDataReceived(byte[] buffer, int offset, int length) throws IOException, JSONException;
	}

	/**
	 * retry is called by the timeout timer; true means the request was resent, false makes the
	 * timer deliver a timeout error to onMessage.
	 */
	interface MessageListener {
		void onMessage(JSONObject jsonMessage);

		boolean retry();
	}

	/**
	 * Marker type: these listeners stay registered after a response, so later notifications with
	 * the same id still reach them.
	 */
	interface SubscriptionListener extends MessageListener {
	}

	public static interface SendResultCallback {
		/**
		 *
		 * @param connection
		 *            A connection was used to call service.
		 * @param id
		 *            Service call id sent to the server
		 * @param jsonMessage
		 *            Service call result sent by server(server).
		 * @param subscribed
		 *            The response is subscribed
		 */
		void onResponse(BluetoothConnection connection, String id, JSONObject jsonMessage, boolean subscribed);
	}

	/**
	 * mMessageBuffer keeps the bytes of a frame split across reads until its zero terminator
	 * arrives.
	 */
	MessageConsumer mDefaultMessageConsumer = new MessageConsumer() {
		ByteArrayOutputStream mMessageBuffer = new ByteArrayOutputStream();

		@Override
		public int onDataReceived(byte[] buffer, int offset, int length) throws UnsupportedEncodingException,
				JSONException {
			// With no terminator the whole rest of the chunk is buffered and reported as consumed.
			int eom = findEndOfMessage(buffer, offset, length);
			if (eom == -1) {
				mMessageBuffer.write(buffer, offset, length);
				return length;
			} else {
				// eom equal to offset means the terminator is the first byte, so only the buffered
				// bytes form the message.
				if (eom > offset) {
					mMessageBuffer.write(buffer, offset, (eom - offset));
				}
				String message = mMessageBuffer.toString(ENCODING);
				Log.v(TAG, mConnectionId + ": response " + message);

				// Reset comes before parsing, so a frame that fails to parse does not leave bytes
				// in front of the next one.
				mMessageBuffer.reset();

				JSONObject jsonMessage = new JSONObject(message);

				// An unhandled response is drained: a declared contentLength installs a consumer
				// that skips that many raw bytes, and a cancel is sent for its id.
				if (!processMessage(jsonMessage)) {
					if (jsonMessage.has("contentLength")) {
						long contentLength = jsonMessage.getLong("contentLength");
						Log.w(TAG, "throw out " + contentLength+" bytes");
						new DummyContentConsumer(contentLength);
					}
					if (jsonMessage.has(MESSAGE_ID)) {
						final String messageId = jsonMessage.getString(MESSAGE_ID);

						/* no listener handled the response, so ask the server to cancel it */
						try {
							Log.d(TAG, "send cancel message " + messageId);
							sendCancel(messageId);
						} catch (IOException e) {
							Log.w(TAG, "unexpected IOException while sending cancel message " + messageId, e);
						}
					}
				}
			}
			// Consumed count includes the terminator: offset 0 with the zero byte at index 9
			// returns 10, so the next call starts at index 10.
			return eom - offset + 1;
		}

		// Returns true only when a listener for the id ran. get also cancels the timeout timer, so
		// a subscription has no timeout after its first response. The id leaves the pending set in
		// every case, which may finish a differed release.
		private boolean processMessage(JSONObject jsonMessage) throws JSONException {
			boolean result = false;

			if (jsonMessage.has(MESSAGE_ID)) {
				String messageId = jsonMessage.getString(MESSAGE_ID);

				MessageListener messageListener;
				synchronized (mListenerMap) {
					messageListener = mListenerMap.get(messageId);
					if (!(messageListener instanceof SubscriptionListener)) {
						mListenerMap.remove(messageId);
					}
				}

				try {
					if (messageListener != null) {
						try {
							messageListener.onMessage(jsonMessage);
						} catch (Throwable t) {
							Log.e(TAG, mConnectionId + ": unexpected exception from listener", t);
						}
						result = true;
					} else {
						Log.w(TAG, mConnectionId + ": unable to find listener for " + messageId);
					}
				} finally {
					removePendingMessage(messageId);
				}
			} else {
				Log.w(TAG, mConnectionId + ": Invalid JSON response:" + jsonMessage.toString());
			}
			return result;
		}

		// Returns the absolute index of the first zero byte in the range, or -1.
		private int findEndOfMessage(byte[] buffer, int offset, int length) {
			int i, eom = -1, m = offset + length;
			for (i = offset; i < m; i++) {
				if (buffer[i] == 0) {
					eom = i;
					break;
				}
			}
			return eom;
		}
	};

	/**
	 * Maps message id to listener, each with an optional timeout timer.
	 */
	private final TimeHashMap mListenerMap = new TimeHashMap();
	/**
	 * Ids written but not yet answered; drives differed release and compareTo.
	 */
	private final HashSet<String> mPending = new HashSet<String>();
	/**
	 * Open holders: open increments, close decrements, and removePendingMessage resets a negative
	 * count to zero.
	 */
	private int mReferenceCount = 0;
	private boolean mSocketClosed = false;
	private boolean mDifferedClose = false;
	/**
	 * Set through setReleasedTimestamp and read only by compareTo.
	 */
	private long mReleasedTimestamp = 0;

	/**
	 * Connects in the constructor, so socket setup and the receiver thread start here and an
	 * IOException aborts creation.
	 */
	BluetoothConnection(int id, String uuid, BluetoothConnectionManager manager, BluetoothSocket socket)
			throws IOException {
		mConnectionId = id;
		mName = generateName(id);
		mUUID = uuid;
		mManager = manager;
		mSocket = socket;
		connect();
	}

	public String getName() {
		return mName;
	}

	public String getUUID() {
		return mUUID;
	}

	public boolean isConnected() {
		return (mSocket != null && mSocket.isConnected());
	}

	/**
	 * The returned id matches the one passed to the callback with the ping response or timeout
	 * error.
	 */
	public String ping(SendResultCallback callback) throws IOException, JSONException {
		String messageId = mManager.generateId();
		send(messageId, COMMAND_PING, null, null, null, callback);
		return messageId;
	}

	/**
	 * A null id sends an id-less cancel, drops every listener and timer, and returns false.
	 * Otherwise it returns true only when a listener was registered and the cancel frame was
	 * written.
	 */
	public boolean cancel(String messageId) {
		boolean result = false;
		if (messageId == null) {
			cancelSubscriptions();
			mListenerMap.clear();
		} else {
			MessageListener listener;
			synchronized (mListenerMap) {
				listener = mListenerMap.remove(messageId);
			}
			if (listener != null) {
				try {
					sendCancel(messageId);
					result = true;
				} catch (Exception e) {
					Log.w(TAG, mName + ": fail to send cancel message for  " + messageId);
				}
			}
		}
		return result;
	}

	/**
	 * Keys are copied to an array first because cancel removes entries during the loop; each
	 * sendCancel puts a cancel listener back under the same id.
	 */
	public void cancelAll() {
		synchronized (mListenerMap) {
			String[] allIds = mListenerMap.keySet().toArray(new String[mListenerMap.keySet().size()]);
			for (String messageId : allIds) {
				cancel(messageId);
			}
		}
	}

	public void send(String messageId, String command, String url, String method, JSONObject param,
			SendResultCallback callback) throws IOException, JSONException {
		send(messageId, command, url, method, param, false, callback);
	}

	public void send(String messageId, String command, String url, String method, Object param, boolean compress,
			SendResultCallback callback) throws IOException, JSONException {
		send(messageId, command, url, method, param, compress, callback, 0);
	}

	public void flush() {
		if (mOutputStream != null) {
			try {
				mOutputStream.flush();
			} catch (IOException e) {
				Log.w(TAG, mName + ": fail to flush the output stream", e);
			}
		}
	}

	/**
	 * At zero references, release waits when the manager is in sync mode or 10 or more ids are
	 * pending. Example: 12 pending in async mode defers it, and removePendingMessage releases once
	 * pending falls to 7. Returns the remaining count.
	 */
	public synchronized int close() {
		if (mReferenceCount > 0) {
			mReferenceCount--;
			Log.v(TAG, mName + ": close. " + "Reference count =" + mReferenceCount);
		} else {
			Log.w(TAG, mName + ": Invalid Reference count " + mReferenceCount);
		}

		if (mReferenceCount == 0) {
			synchronized (mPending) {
				int pending = mPending.size();
				mDifferedClose = mManager.isSyncMode() || pending >= QOS_BLOCK;
				if (!mDifferedClose) {
					Log.v(TAG, mName + ": release the connection. " + "pending=" + pending);
					mManager.releaseConnection(this);
				} else {
					Log.v(TAG, mName + ": differed release. " + "pending=" + pending);
				}
			}
		}

		return mReferenceCount;
	}

	/**
	 * Runs once per connection. Streams are closed and a subscription cancel sent only while the
	 * socket is connected; listeners and timers are always cleared and the socket closed. Error
	 * paths pass true because writing is pointless then.
	 */
	void closeSocket(boolean skipCancel) throws IOException {
		Log.d(TAG, mConnectionId + ": closeSocket skipCancel=" + skipCancel);
		if (!mSocketClosed && mSocket != null) {
			// Set first so the receiver loop stops on its next check and later calls skip.
			mSocketClosed = true;
			try {
				if (mSocket.isConnected()) {
					if (!skipCancel) {
						cancelSubscriptions();
					}
					if (mOutputStream != null) {
						try {
							mOutputStream.flush();
							mOutputStream.close();
						} catch (IOException e) {
							Log.w(TAG, mName + ": Fail to close the output stream", e);
						} finally {
							mOutputStream = null;
						}
					}
					if (mInputStream != null) {
						try {
							mInputStream.close();
						} catch (IOException e) {
							Log.w(TAG, mName + ": Fail to close the input stream", e);
						} finally {
							mInputStream = null;
						}
					}
				}
			} finally {
				mListenerMap.clear();
				Log.d(TAG, mName + ": close the socket");
				mSocket.close();
			}
		} else {
			Log.d(TAG, mName + ": the socket was already closed. skip");
		}
	}

	/**
	 * Increments before reconnecting, so a failed connect still leaves the count raised.
	 */
	synchronized int open() throws IOException {
		mReferenceCount++;
		Log.v(TAG, mName + ": open. " + "Reference count =" + mReferenceCount);
		if (!mSocket.isConnected()) {
			Log.w(TAG, mName + ": Socket is not connected. trying to connect");
			connect();
		}
		return mReferenceCount;
	}

	/**
	 * Discards a known number of raw bytes after a response header. Registering opens a reference
	 * that is closed when the bytes are used up.
	 */
	class DummyContentConsumer implements MessageConsumer {
		long mLength;

		DummyContentConsumer(long length) {
			mLength = length;
			try {
				registerMessageConsumer(this);
			} catch (IOException e) {
				Log.w(TAG, "Unexpected IOException while creating DummyContentConsumer", e);
			}
		}

		@Override
		public int onDataReceived(byte[] buffer, int offset, int length) throws IOException, JSONException {
			// Example: mLength 10000 with 8192-byte chunks takes the first chunk whole, leaving
			// 1808; on the next chunk it removes itself and returns 1808, and the rest goes to the
			// default consumer.
			if (mLength > length) {
				mLength -= length;
			} else {
				removeMessageConsumer(this);
				// The cast cannot lose data because mLength is at most length in this branch.
				length = (int) mLength;
			}

			return length;
		}
	}

	/**
	 * Null selects mDefaultMessageConsumer.
	 */
	private MessageConsumer mMessageConsumer = null;

	/**
	 * open runs before the consumer is installed, so the consumer holds a reference until
	 * removeMessageConsumer closes it.
	 */
	void registerMessageConsumer(MessageConsumer consumer) throws IOException {
		synchronized (this) {
			open();
			mMessageConsumer = consumer;
		}
	}

	void setReleasedTimestamp(long timestamp) {
		mReleasedTimestamp = timestamp;
	}

	/**
	 * When the count reaches zero the manager is also asked to release here, whether close
	 * released the connection or differed it.
	 */
	void removeMessageConsumer(MessageConsumer consumer) {
		synchronized (this) {
			mMessageConsumer = null;
			if (close() == 0) {
				mManager.releaseConnection(this);
			}
		}
	}

	/**
	 * Locked so the receiver thread sees a consumer swapped in by another thread or by a consumer
	 * call.
	 */
	private MessageConsumer getMessageConsumer() {
		synchronized (this) {
			return (mMessageConsumer != null ? mMessageConsumer : mDefaultMessageConsumer);
		}
	}

	/**
	 * Message fields: id and command always, then compress, url, method and param when given. The
	 * listener is stored before the write so a fast response finds it; the timer starts after the
	 * write and only if no response already removed the listener.
	 */
	private void send(final String messageId, final String command, final String url, final String method,
			final Object param, final boolean compress, final SendResultCallback callback, final int retryCount)
			throws IOException, JSONException {
		boolean subscribe = false;
		long nTimeOut = REQUEST_TIME_OUT;/* 20 seconds */

		JSONObject jsonMessage = new JSONObject();
		jsonMessage.put(MESSAGE_ID, messageId);
		jsonMessage.put(MESSAGE_COMMAND, command);
		if (compress) {
			jsonMessage.put(MESSAGE_COMPRESS, METHOD_COMPRESS);
		}

		if (url != null) {
			jsonMessage.put(MESSAGE_URL, url);
		}

		if (method != null) {
			jsonMessage.put(MESSAGE_METHOD, method);
			// A "watch" method on either of the two database service URLs is a subscription.
			if ("palm://com.palm.db".equals(url) || "luna://com.palm.db".equals(url)) {
				if ("watch".equals(method)) {
					subscribe = true;
				}
			}
		}

		if (param != null) {
			jsonMessage.put(MESSAGE_PARAM, param);
			if (param instanceof JSONObject) {
				JSONObject paramObj = (JSONObject) param;

				try {
					// Explicit flags override the method rule; "watch" is read last and wins, so
					// subscribe true with watch false gives false.
					if (paramObj.has("subscribe")) {
						subscribe = paramObj.getBoolean("subscribe");
					}
					if (paramObj.has("watch")) {
						subscribe = paramObj.getBoolean("watch");
					}
					// The value is removed from a copy that is serialized, so it is never sent.
					// param keeps it, so retries use the same timeout.
					if (paramObj.has("__mashup_timeout")) {
						nTimeOut = paramObj.getLong("__mashup_timeout");
						// A string round trip makes the copy, so param keeps its timeout key.
						JSONObject sentParam = new JSONObject(paramObj.toString());
						sentParam.remove("__mashup_timeout");
						jsonMessage.put(MESSAGE_PARAM, sentParam);
					}

				} catch (JSONException e) {
					// A non-boolean flag or non-numeric timeout is logged and the message goes out
					// with the values gathered so far.
					Log.w(TAG, mName + ": JSONObject while make call service. url:" + url + " method:" + method
							+ " param:" + param, e);
				}
			}
		}

		synchronized (mListenerMap) {
			if (subscribe) {
				mListenerMap.put(messageId, new SubscriptionListener() {
					@Override
					public void onMessage(JSONObject jsonMessage) {
						if (callback != null) {
							callback.onResponse(BluetoothConnection.this, messageId, jsonMessage, true);
						}
					}

					@Override
					public boolean retry() {
						boolean result = false;
						// Captured retryCount makes each resend count up: 0, 1, 2 resend with a
						// new listener and timer, and at 3 retry returns false so the timer
						// delivers the timeout error.
						if (retryCount < TIMEOUT_MAX_RETRY) {
							try {
								send(messageId, command, url, method, param, compress, callback, retryCount + 1);
								result = true;
							} catch (Exception e) {
								Log.w(TAG, mName + ": fail to retry " + messageId, e);
							}
						} else {
							Log.w(TAG, mName + ": meet max retry " + messageId);
						}
						return result;
					}
				});

			} else {
				mListenerMap.put(messageId, new MessageListener() {
					@Override
					public void onMessage(JSONObject jsonMessage) {
						if (callback != null) {
							callback.onResponse(BluetoothConnection.this, messageId, jsonMessage, false);
						}
					}

					@Override
					public boolean retry() {
						boolean result = false;
						// Same retry rule as the subscription listener, but responses are reported
						// with subscribed false and the listener is removed after one response.
						if (retryCount < TIMEOUT_MAX_RETRY) {
							try {
								send(messageId, command, url, method, param, compress, callback, retryCount + 1);
								result = true;
							} catch (Exception e) {
								Log.w(TAG, mName + ": fail to retry " + messageId, e);
							}
						} else {
							Log.w(TAG, mName + ": meet max retry " + messageId);
						}
						return result;
					}
				});
			}
		}

		send(messageId, jsonMessage);

		mListenerMap.schedule(messageId, nTimeOut);
	}

	/* Completes the connection and starts the receiving thread */
	private void connect() throws IOException {
		// Does nothing when already connected, so open can call it freely.
		if (!mSocket.isConnected()) {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// An ongoing discovery slows down connecting, so it is cancelled first.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}

			Log.d(TAG, mName + ": trying to connect " + mSocket.getRemoteDevice().getAddress());
			mSocket.connect();

			mOutputStream = mSocket.getOutputStream();
			mInputStream = mSocket.getInputStream();

			// A new receiver thread is started for each successful connect; it reads through the
			// mInputStream field.
			MessageReceiver receiver = new MessageReceiver(mSocket);
			receiver.start();
		}
	}

	/**
	 * An id-less cancel frame asks the server to drop all subscriptions. It is not tracked as
	 * pending, gets no listener, and failures are only logged.
	 */
	private void cancelSubscriptions() {
		JSONObject jsonMessage = new JSONObject();

		try {
			jsonMessage.put(MESSAGE_COMMAND, COMMAND_CANCEL);
			String requestMessage = jsonMessage.toString();
			Log.d(TAG, mName + ": send " + requestMessage);
			write((requestMessage + "\0").getBytes(ENCODING), 0);
		} catch (Exception e) {
			Log.w(TAG, mConnectionId + ": Unexpected Exception while writing." + e.getMessage());
		}
	}

	/**
	 * Shared listener for cancel acknowledgements. Since retry is false, a timed-out cancel clears
	 * all pending ids and releases the connection.
	 */
	private MessageListener mCancelMessageListener = new MessageListener() {

		@Override
		public void onMessage(JSONObject jsonMessage) {
			if (jsonMessage != null) {
				Log.d(TAG, mName + ": cancel " + jsonMessage.toString());
			}
		}

		@Override
		public boolean retry() {
			return false;
		}
	};

	/**
	 * Reuses the id: the cancel listener replaces any earlier one, the id becomes pending again
	 * and the standard timeout applies.
	 */
	private void sendCancel(String messageId) throws JSONException, IOException {
		Log.d(TAG, mName + ": cancel " + messageId);
		mListenerMap.put(messageId, mCancelMessageListener);
		JSONObject jsonMessage = new JSONObject();
		jsonMessage.put(MESSAGE_ID, messageId);
		jsonMessage.put(MESSAGE_COMMAND, COMMAND_CANCEL);
		send(messageId, jsonMessage);
		mListenerMap.schedule(messageId, REQUEST_TIME_OUT);
	}

	/**
	 * Synchronized so frames written from different threads do not interleave. A failed write,
	 * after the retries in write, closes the socket without cancel, tells the manager and
	 * rethrows; the id stays pending.
	 */
	private synchronized void send(String messageId, JSONObject jsonMessage) throws IOException {
		String requestMessage = jsonMessage.toString();

		addPendingMessage(messageId);

		Log.v(TAG, mName + ": send " + requestMessage);
		try {
			write((requestMessage + "\0").getBytes(ENCODING), 0);
		} catch (IOException e) {
			Log.w(TAG, mName + ": Fail to write." + requestMessage, e);
			try {
				closeSocket(true);
			} catch (Exception e1) {
				Log.w(TAG, mName + ": Fail to close the socket.", e1);
			}
			mManager.onDisconnected(BluetoothConnection.this);
			throw e;
		}
	}

	/**
	 * Ends on end of stream, an IOException or a closed socket, and always closes the socket and
	 * notifies the manager.
	 */
	class MessageReceiver extends Thread {

		final BluetoothSocket mSocket;

		MessageReceiver(BluetoothSocket socket) {
			mSocket = socket;
		}

		@Override
		public void run() {
			int length = 0;
			byte[] buffer = new byte[BUFFER_SIZE];

			Log.d(TAG, mConnectionId + ": start MessageReceiver thread ");
			try {
				while (!mSocketClosed) {
					length = mInputStream.read(buffer);
					if (length == -1) {
						Log.d(TAG, mConnectionId + ": read -1 byte. the socket closed");
						break;
					}

					int offset = 0;
					while (offset < length) {
						try {
							// The consumer is looked up for each piece, so one installed
							// mid-chunk, such as a DummyContentConsumer, gets the bytes right
							// after the frame that set it up.
							offset += getMessageConsumer().onDataReceived(buffer, offset, length - offset);
						} catch (Exception e) {
							Log.e(TAG, mConnectionId + ": unexpected exception while consuming messages ", e);
							// A consumer exception drops only the rest of this chunk; reading
							// continues with the next one.
							break;
						}
					}
				}
			} catch (IOException e) {
				Log.w(TAG, mConnectionId + ": IOException from socket. socket may closed" + e.getMessage());
			} finally {
				try {
					closeSocket(true);
				} catch (IOException e) {
					Log.w(TAG, mConnectionId + ": unexpected IOException while closing the socket. " + e.getMessage());
				}
			}
			Log.d(TAG, mConnectionId + ": stop MessageReceiver thread ");
			mManager.onDisconnected(BluetoothConnection.this);
		}
	};

	/**
	 * Writes the whole frame and flushes. Retries recurse with the existing back-off, and an
	 * interrupted sleep is ignored.
	 */
	private void write(byte[] buffer, int retryCount) throws IOException {
		if (mOutputStream != null) {
			try {
				mOutputStream.write(buffer);
				mOutputStream.flush();
			} catch (IOException e) {
				Log.w(TAG, mName + ": Unexpected IOException while writing." + e.getMessage());
				retryCount++;
				if (retryCount <= MAX_RETRY) {
					try {
						// Back-off grows with the square of the attempt: 10, 40, 90, 160 and 250
						// ms, about 550 ms over MAX_RETRY attempts. After the last attempt fails,
						// the IOException is rethrown.
						Thread.sleep(10 * retryCount * retryCount);
					} catch (InterruptedException e1) {
					}
					Log.d(TAG, mName + ": retry writing." + retryCount);
					write(buffer, retryCount);
				} else {
					throw e;
				}
			}
		} else {
			Log.w(TAG, mName + ": mOutputStream was already closed");
		}
	}

	/**
	 * Every access locks mMessageListenerMap. get and remove also cancel the key's timer, so a
	 * response or cancel stops its timeout.
	 */
	class TimeHashMap {
		final HashMap<String, MessageListener> mMessageListenerMap = new HashMap<String, MessageListener>();
		final HashMap<String, TimerTask> mTimerTaskMap = new HashMap<String, TimerTask>();

		public MessageListener put(String key, MessageListener value) {
			synchronized (mMessageListenerMap) {
				return mMessageListenerMap.put(key, value);
			}
		}

		/**
		 * Keys already removed by a fast response get no timer; the task is kept only if the
		 * manager accepted it.
		 */
		public void schedule(final String key, final long timeoutMillis) {
			synchronized (mMessageListenerMap) {
				if (mMessageListenerMap.containsKey(key)) {

					TimerTask timerTask = new TimerTask() {

						@Override
						public void run() {
							// The entry is removed under the lock, while retry and onMessage run
							// outside it. Without a resend every pending id is cleared, not just
							// this one, before release and the error callback.
							Log.w(TAG, mConnectionId + ": timeout " + timeoutMillis + "ms " + key);
							MessageListener listener;
							synchronized (mMessageListenerMap) {
								mTimerTaskMap.remove(key);
								listener = mMessageListenerMap.remove(key);
							}
							if (listener != null) {
								if (!listener.retry()) {
									/*
									 * Clear pending messages and release the
									 * connection immediately.
									 */
									synchronized (mPending) {
										mPending.clear();
									}
									mManager.releaseConnection(BluetoothConnection.this);

									listener.onMessage(ErrorResponse.createTimeoutMessage(key, timeoutMillis));

									if (!mSocket.isConnected()) {
										Log.w(TAG, mConnectionId + ": Socket disconnected.");
										mManager.onDisconnected(BluetoothConnection.this);
									}
								}
							}
						}
					};

					if (mManager.schedule(timerTask, timeoutMillis)) {
						mTimerTaskMap.put(key, timerTask);
					}
				} else {
					Log.d(TAG, mConnectionId + ": the message " + key + " was already removed");
				}
			}
		}

		public MessageListener get(String key) {
			synchronized (mMessageListenerMap) {
				TimerTask timerTask = mTimerTaskMap.remove(key);
				if (timerTask != null) {
					timerTask.cancel();
				}
				return mMessageListenerMap.get(key);
			}
		}

		public MessageListener remove(String key) {
			synchronized (mMessageListenerMap) {
				TimerTask timerTask = mTimerTaskMap.remove(key);
				if (timerTask != null) {
					timerTask.cancel();
				}
				return mMessageListenerMap.remove(key);
			}
		}

		public int size() {
			synchronized (mMessageListenerMap) {
				return mMessageListenerMap.size();
			}
		}

		/**
		 * Returns the live key set, not a copy, so callers iterating it must hold the lock as
		 * cancelAll does.
		 */
		public Set<String> keySet() {
			synchronized (mMessageListenerMap) {
				return mMessageListenerMap.keySet();
			}
		}

		/**
		 * Cancels every timer so no timeout fires for a listener that was dropped.
		 */
		public void clear() {
			synchronized (mMessageListenerMap) {
				mMessageListenerMap.clear();
				for (TimerTask timerTask : mTimerTaskMap.values()) {
					timerTask.cancel();
				}
				mTimerTaskMap.clear();
			}
		}
	}

	/**
	 * The gap with QOS_BLOCK means a differed release waits until pending falls to 7, not just
	 * below 10.
	 */
	private static final int QOS_RELEASE = 7; // pending messages at which a differed release happens
	private static final int QOS_BLOCK = 10; // pending messages at which the release is differed

	/* Add pending message in 'send', remove in 'processMessage' */
	private void addPendingMessage(String messageId) {
		synchronized (mPending) {
			mPending.add(messageId);
		}
	}

	/*
	 * Removes a message once its response was processed and performs a
	 * differed release if it is due
	 */
	private void removePendingMessage(String messageId) {
		// Differed release is checked only when no holders remain. Sync mode needs zero pending;
		// otherwise 7 or fewer. Example: async with 8 pending skips, and the next response brings
		// it to 7 and releases.
		synchronized (mPending) {
			mPending.remove(messageId);
			if (mReferenceCount <= 0) {
				mReferenceCount = 0; // Reset
				if (mDifferedClose) {
					int pending = mPending.size();
					boolean mode = mManager.isSyncMode();

					Log.v(TAG, mName + ": checking differed release " + "pending = " + pending);
					if ((mode && pending == 0) || (!mode && pending <= QOS_RELEASE)) {
						mDifferedClose = false;
						Log.v(TAG, mName + ": release the connection");
						mManager.releaseConnection(BluetoothConnection.this);
					} else {
						Log.v(TAG, mName + ": skip release");
					}
				}
			}
		}
	}

	/**
	 * Example: id 3 gives "Mars(3)"; id 12 gives 12 % 9 = 3 and cycle 1, so "Mars-1(12)".
	 */
	private static String generateName(int id) {
		int nn = id % NICKNAMES.length;
		int cycle = id / NICKNAMES.length;
		return (cycle > 0 ? NICKNAMES[nn] + "-" + cycle : NICKNAMES[nn]) + "(" + id + ")";
	}
}
