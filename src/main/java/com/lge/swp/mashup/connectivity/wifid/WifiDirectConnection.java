/*
 * Runs a JSON request/response protocol over one already connected socket, where each message ends
 * with a zero byte. send builds a request and registers a listener under its id in a TimeHashMap,
 * writes it, then schedules a timeout that may resend it or report a timeout error. A
 * MessageReceiver thread started by connect reads the socket and hands the bytes to the current
 * MessageConsumer. The default consumer cuts out messages and dispatches each by id, and a
 * DummyContentConsumer can be swapped in to skip a raw payload that follows a message. A reference
 * count kept by open and close decides when the manager is asked to release the connection.
 */
package com.lge.swp.mashup.connectivity.wifid;

import android.util.Log;

import com.lge.swp.mashup.connectivity.util.ErrorResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiDirectConnection implements Comparable<WifiDirectConnection> {
	/**
	 * The subscription flag is true for watch or subscribe requests, whose callback can fire many
	 * times for one id.
	 */
	public interface SendResultCallback {
		void onResponse(String id, JSONObject response, boolean subscription);
	}

	static final int BUFFER_SIZE = 8192;
	/**
	 * Resends after a timeout while retryCount is below 3, so one request is written at most 4
	 * times.
	 */
	static final int TIMEOUT_MAX_RETRY = 3;
	/**
	 * Bounds both the write retries and the receiver's retries after IOExceptions.
	 */
	static final int MAX_RETRY = 5;
	static final long REQUEST_TIME_OUT = 10 * 1000l;

	static final String ENCODING = "UTF-8";

	private static final String TAG = "WifiDirectConnection";
	public static final String COMMAND_PING = "ping";
	public static final String COMMAND_CANCEL = "cancel";

	private static final String MESSAGE_ID = "id";
	private static final String MESSAGE_COMMAND = "command";
	private static final String MESSAGE_PARAM = "param";
	private static final String MESSAGE_METHOD = "method";
	private static final String MESSAGE_URL = "url";

	private final Socket mSocket;
	private final int mConnectionId;
	private final String mName;
	private final int mPort;
	private final WifiDirectConnectionManager mManager;
	/**
	 * Holds the pending request ids; compareTo ranks connections by its size.
	 */
	private final TimeHashMap mListenerMap = new TimeHashMap();

	/**
	 * Raised by open and lowered by close; a value of zero lets a finished message, a removed
	 * consumer or a final timeout release the connection.
	 */
	private int mReferenceCount = 0;
	private OutputStream mOutputStream;
	/**
	 * Null means the default consumer is used.
	 */
	private MessageConsumer mMessageConsumer = null;
	MessageConsumer mDefaultMessageConsumer = new MessageConsumer() {
		// Carries a partial message across reads until its zero byte arrives.
		ByteArrayOutputStream mMessageBuffer = new ByteArrayOutputStream();

		@Override
		public final int onDataReceived(byte[] buffer, int offset,
				final int len) throws UnsupportedEncodingException,
				JSONException {
			int position = -1;
			int length = len;
			position = findEndOfMessage(buffer, offset, len);

			// With no terminator, the whole chunk is buffered and all len bytes are reported as
			// used.
			if (position == -1) {
				mMessageBuffer.write(buffer, offset, len);
			} else {
				if (position > offset) {
					mMessageBuffer.write(buffer, offset, position - offset);
				}
				String message = mMessageBuffer.toString(ENCODING);
				Log.d(TAG, mConnectionId + ": response " + message);
				mMessageBuffer.reset();

				final JSONObject responseObj = new JSONObject(message);

				// When no listener claims the message, a payload it announces with contentLength
				// is skipped and the peer is asked to cancel the id.
				if (processMessage(responseObj) == false) {
					if (responseObj.has("contentLength")) {

						long contentLength = responseObj.getLong("contentLength");
						Log.w(TAG, "throw out " + contentLength + " bytes");
						// The constructor registers the instance as the active consumer, so no
						// reference is kept here.
						new DummyContentConsumer(contentLength);
					}
					if (responseObj.has(MESSAGE_ID)) {
						String messageId = responseObj.getString(MESSAGE_ID);
						try {
							Log.d(TAG, "send cancel message " + messageId);
							sendCancel(messageId);
						} catch (IOException ex) {
							Log.w(TAG, "unexpected IOException while sending cancel message "
									+ messageId, ex);
						}
					}
				}

				synchronized (WifiDirectConnection.this) {
					if (mReferenceCount == 0) {
						Log.d(TAG, mConnectionId + ": release the connection.");
						mManager.releaseConnection(WifiDirectConnection.this);
					}
				}

				// The count includes the zero byte. For example, with offset 0 and the terminator
				// at 5 it returns 6, and the receiver resumes at index 6.
				length = position - offset + 1;
			}
			return length;
		}

		private boolean processMessage(final JSONObject responseObj)
				throws JSONException {
			boolean result = false;
			if (responseObj.has(MESSAGE_ID)) {
				final String messageId = responseObj.getString(MESSAGE_ID);
				MessageListener listener;
				synchronized (mListenerMap) {
					listener = mListenerMap.get(messageId);
					// Subscription entries stay for later messages and other entries go after
					// their first response; get has already cancelled the timer in both cases.
					if ((listener instanceof SubscriptionListener) == false) {
						Log.v(TAG, mConnectionId
								+ ": remove message listener " + messageId);
						mListenerMap.remove(messageId);
					} else {
						Log.v(TAG, mConnectionId
								+ ": keep subscription listener " + messageId);
					}
				}

				if (listener != null) {
					try {
						listener.onMessage(responseObj);
					} catch (Throwable t) {
						Log.e(TAG, mConnectionId
								+ ": unexpected exception from listener", t);
					}
					// Counts as handled even if the listener threw.
					result = true;
				} else {
					Log.w(TAG, mConnectionId + ": unable to find listener for "
							+ messageId);
				}
			} else {
				Log.w(TAG, mConnectionId + ": Invalid JSON response:"
						+ responseObj.toString());
			}
			return result;
		}

		// Returns the index of the first zero byte in [offset, offset + len), or -1.
		private int findEndOfMessage(byte[] buffer, int offset, final int len) {
			final int l = offset + len;
			int position = -1;
			int i = offset;
			for (; i < l; i++) {
				if (buffer[i] == 0) {
					position = i;
					break;
				}
			}

			return position;
		}
	};

	/**
	 * Registered under an id being cancelled so the peer's reply or a timeout is absorbed; it
	 * never resends.
	 */
	private MessageListener mCancelMessageListener = new MessageListener() {
		@Override
		public void onMessage(final JSONObject message) {
			// cancel call does not expect response.
			if (message != null) {
				Log.d(TAG, "cancel " + message.toString());
			}
		}

		@Override
		public boolean retry() {
			return false;
		}
	};

	/**
	 * connect runs at once, which takes the output stream and starts the receiver thread.
	 */
	public WifiDirectConnection(int id, int portNumber,
			final WifiDirectConnectionManager manager, final Socket socket)
			throws IOException {
		mConnectionId = id;
		mName = id + "[" + portNumber + "]";
		mPort = portNumber;
		mManager = manager;
		mSocket = socket;

		connect();
	}

	@Override
	public int compareTo(WifiDirectConnection arg) {
		// Subtracts pending counts, so the connection with fewer outstanding requests sorts first.
		return mListenerMap.size() - arg.mListenerMap.size();
	}

	public String getName() {
		return mName;
	}

	public int getPort() {
		return mPort;
	}

	/**
	 * Makes closeSocket close the socket only once.
	 */
	boolean mClosed = false;

	public boolean isConnected() {
		return mSocket != null && mSocket.isConnected();
	}

	public String ping(final SendResultCallback callback) throws IOException,
			JSONException {
		// The id comes from the manager and is returned so the caller can cancel it later.
		final String id = mManager.generateId();
		send(id, COMMAND_PING, null, null, null, callback);
		return id;
	}

	/**
	 * Acts only on ids pending here. Removing the id stops its timer, and sendCancel then
	 * registers it again with the cancel listener. Returns true only when the cancel message was
	 * written.
	 */
	public boolean cancel(final String messageId) {
		MessageListener l;

		synchronized (mListenerMap) {
			l = mListenerMap.remove(messageId);
		}

		if (l != null) {
			try {
				sendCancel(messageId);
				return true;
			} catch (Exception e) {
				Log.w(TAG, mConnectionId
						+ ": fail to send cancel message for  " + messageId);
			}

		} else {
			Log.v(TAG, mConnectionId + "the message " + messageId
					+ " is not belong to me");
		}

		return false;
	}

	public void cancelAll() {
		synchronized (mListenerMap) {
			Set<String> keySet = mListenerMap.keySet();
			// Keys are copied first because each cancel puts its id back into the map.
			String[] keys = keySet.toArray(new String[keySet.size()]);
			for (String key : keys) {
				cancel(key);
			}
		}
	}

	public void send(final String id, final String command, final String url,
			final String method, final Object param,
			final SendResultCallback callback) throws IOException,
			JSONException {
		// Starts at retry 0; an id still pending is replaced by the new listener.
		send(id, command, url, method, param, callback, 0);
	}

	private void send(final String id, final String command,
			final String url, final String method, final Object param,
			final SendResultCallback callback, int retryCount)
			throws IOException, JSONException {
		boolean subscribe = false;
		long timeout = REQUEST_TIME_OUT;

		final JSONObject requestJson = new JSONObject();
		requestJson.put(MESSAGE_ID, id);
		requestJson.put(MESSAGE_COMMAND, command);
		if (url != null) {
			// The url is URL-decoded before it is sent.
			requestJson.put(MESSAGE_URL, URLDecoder.decode(url, ENCODING));
		}
		if (method != null) {
			requestJson.put(MESSAGE_METHOD, method);
		}

		if (param != null) {
			requestJson.put(MESSAGE_PARAM, param);

			if (param instanceof JSONObject) {
				final JSONObject paramObj = (JSONObject) param;

				try {
					if (paramObj.has("subscribe")) {
						subscribe = paramObj.getBoolean("subscribe");
					}

					// When both keys are present, watch wins because it is read last.
					if (paramObj.has("watch")) {
						subscribe = paramObj.getBoolean("watch");
					}

					// The key is removed from a copy that is serialized below, so it overrides
					// the 10 s default without being sent.
					if (paramObj.has("__mashup_timeout")) {
						timeout = paramObj.getLong("__mashup_timeout");
						// The copy is made by serializing, so the caller's param keeps the key and
						// a retry applies the same timeout again.
						final JSONObject sentParam = new JSONObject(paramObj.toString());
						sentParam.remove("__mashup_timeout");
						requestJson.put(MESSAGE_PARAM, sentParam);
					}
				} catch (JSONException e) {
					Log.w(TAG, "JSONObject while make call service. params would be array:"
									+ url + " method:" + method + " param:"
									+ param, e);

				}

			}
		}

		// The listener is registered before writing so that a quick response finds it.
		synchronized (mListenerMap) {
			if (subscribe) {
				mListenerMap.put(id, new SubscriptionListener() {
					@Override
					public void onMessage(final JSONObject message) {
						if (callback != null) {
							callback.onResponse(id, message, true);
						}
					}

					@Override
					public boolean retry() {
						// retryCount is the value this attempt was sent with; a resend
						// re-registers the same id with the count plus one.
						if (retryCount < TIMEOUT_MAX_RETRY) {
							try {
								WifiDirectConnection.this.send(id, command,
										url, method, param, callback,
										retryCount + 1);

								return true;
							} catch (Exception e) {
								Log.w(TAG, "fail to retry " + id, e);
							}
						} else {
							Log.w(TAG, "meet max retry " + id);
						}
						return false;
					}
				});

			} else {
				mListenerMap.put(id, new MessageListener() {
					@Override
					public void onMessage(final JSONObject message) {
						if (callback != null) {
							callback.onResponse(id, message, false);
						}
					}

					@Override
					public boolean retry() {
						if (retryCount < TIMEOUT_MAX_RETRY) {
							try {
								WifiDirectConnection.this.send(id, command,
										url, method, param, callback,
										retryCount + 1);
								return true;
							} catch (Exception e) {
								Log.w(TAG, "fail to retry " + id, e);
							}
						} else {
							Log.w(TAG, "meet max retry " + id);
						}
						return false;
					}
				});
			}
		}

		send(requestJson.toString());
		// Schedules nothing if a response already removed the id during the write.
		mListenerMap.schedule(id, timeout);
	}

	/**
	 * The open and the consumer swap share one lock, so the count and the consumer change
	 * together.
	 */
	void registerMessageConsumer(final MessageConsumer consumer)
			throws IOException {
		synchronized (this) {
			open();
			mMessageConsumer = consumer;
		}
	}

	void removeMessageConsumer(final MessageConsumer consumer) {
		synchronized (this) {
			// Falls back to the default consumer; when the count reaches zero the manager releases
			// the connection.
			mMessageConsumer = null;
			if (close() == 0) {
				mManager.releaseConnection(this);
			}
		}
	}

	/**
	 * Each call stores a new output stream and starts a new receiver thread.
	 */
	private void connect() throws IOException {
		Log.d(TAG, mConnectionId + ": connect to"
				+ mSocket.getRemoteSocketAddress() + " port=" + mPort);
		mOutputStream = mSocket.getOutputStream();

		new MessageReceiver(mSocket).start();
	}

	synchronized int open() throws IOException {
		mReferenceCount++;
		Log.d(TAG, mConnectionId + ": open. Reference count =" + mReferenceCount);
		if (!mSocket.isConnected()) {
			Log.w(TAG, mConnectionId
					+ ": Socket is not connected. trying to connect");
			connect();
		}
		return mReferenceCount;
	}

	/**
	 * Never goes below zero; an unbalanced close is only logged.
	 */
	public synchronized int close() {
		if (mReferenceCount > 0) {
			mReferenceCount--;
			Log.d(TAG, mConnectionId + ": close. Reference count ="
					+ mReferenceCount);
		} else {
			Log.w(TAG, mConnectionId + ": Invalid Reference count "
					+ mReferenceCount);
		}
		return mReferenceCount;
	}

	/**
	 * Unless skipCancelCall is set, a cancel is sent for each pending id before the map and its
	 * timers are cleared.
	 */
	void closeSocket(boolean skipCancelCall) throws IOException {
		Log.d(TAG, mConnectionId + ": closeSocket");

		if (!skipCancelCall) {
			cancelSubscriptions();
		}

		mListenerMap.clear();
		if (mOutputStream != null) {
			mOutputStream.close();
			mOutputStream = null;
		}

		if (!mClosed) {
			mSocket.close();
			mClosed = true;
		}
	}

	private void cancelSubscriptions() {
		// Keys are copied under the lock, and cancel runs outside it because it writes to the
		// socket.
		String[] keys = null;
		synchronized (mListenerMap) {
			final int size = mListenerMap.size();

			if (size > 0) {
				keys = new String[mListenerMap.size()];
				mListenerMap.keySet().toArray(keys);
			}
		}

		if (keys != null) {
			Log.d(TAG, mConnectionId + ": cancel " + keys.length + " messages");
			for (String key : keys) {
				cancel(key);
			}
		}
	}

	private MessageConsumer getMessageConsumer() {
		synchronized (this) {
			return mMessageConsumer != null ? mMessageConsumer
					: mDefaultMessageConsumer;
		}
	}
	

	/**
	 * The cancel listener gets a 10 s timeout; as it never retries, a timeout just hands it an
	 * error message that it logs.
	 */
	private void sendCancel(final String messageId) throws JSONException,
			IOException {
		Log.d(TAG, mConnectionId + "cancel " + messageId);
		mListenerMap.put(messageId, mCancelMessageListener);
		final JSONObject requestJson = new JSONObject();
		requestJson.put(MESSAGE_ID, messageId);
		requestJson.put(MESSAGE_COMMAND, COMMAND_CANCEL);

		send(requestJson.toString());

		mListenerMap.schedule(messageId, REQUEST_TIME_OUT);
	}

	/**
	 * Synchronized so concurrent requests cannot interleave bytes; the zero byte marks the end for
	 * the peer.
	 */
	private synchronized void send(final String requestStr) throws IOException {
		Log.d(TAG, mConnectionId + ": send " + requestStr);
		if (!mSocket.isConnected()) {
			Log.w(TAG, mConnectionId
					+ ": socket is not opened. try to connect");
			connect();
		}
		write((requestStr + "\0").getBytes(ENCODING), 0);
	}

	/**
	 * count starts at 0, and each retry rewrites the whole buffer.
	 */
	private void write(byte[] buffer, int count) throws IOException {
		try {
			mOutputStream.write(buffer);
			mOutputStream.flush();
		} catch (IOException ex) {
			Log.w(TAG, mConnectionId
					+ ": Unexpected IOException while writing."
					+ ex.getMessage());
			// Up to MAX_RETRY (5) retries, waiting 10, 40, 90, 160 and 250 ms. After that the
			// failure is thrown to the caller.
			if (count++ < MAX_RETRY) {
				try {
					Thread.sleep(count * 10 * count);
				} catch (InterruptedException e) {
				}
				Log.d(TAG, mConnectionId + ": retry writing." + count);
				write(buffer, count);
			} else {
				throw ex;
			}
		}
	}

	/**
	 * Pairs each listener with an optional timer; get and remove both cancel the timer, and every
	 * method locks the inner listener map.
	 */
	class TimeHashMap {
		final HashMap<String, MessageListener> mMessageListenerMap = new HashMap<String, MessageListener>();
		final HashMap<String, TimerTask> mTimerTaskMap = new HashMap<String, TimerTask>();

		public MessageListener put(String id, MessageListener listener) {
			synchronized (mMessageListenerMap) {
				return mMessageListenerMap.put(id, listener);
			}
		}

		/**
		 * Schedules only for an id still present, and keeps the task only if the manager accepted
		 * it.
		 */
		public void schedule(final String key, final long timeoutMillis) {

			synchronized (mMessageListenerMap) {
				if (mMessageListenerMap.containsKey(key)) {
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							Log.w(TAG, mConnectionId + ": timeout "
									+ timeoutMillis + "ms " + key);
							MessageListener listener;
							synchronized (mMessageListenerMap) {
								// Taking the entry under the lock means a response arriving at the
								// same moment cannot also receive it.
								mTimerTaskMap.remove(key);

								listener = mMessageListenerMap.remove(key);
							}
							if (listener != null) {
								// If retry() resent the request, the new attempt owns the id.
								// Only a final failure releases an unused connection and delivers
								// a timeout error response.
								if (!listener.retry()) {
									synchronized (WifiDirectConnection.this) {
										if (mReferenceCount == 0) {
											mManager.releaseConnection(WifiDirectConnection.this);
										}
									}
									JSONObject response = ErrorResponse.createTimeoutMessage(key, timeoutMillis);
									listener.onMessage(response);
								}
							}
						}
					};

					Log.d(TAG, mConnectionId
							+ ": schedule a timeout task for " + key);

					if (mManager.schedule(task, timeoutMillis)) {
						mTimerTaskMap.put(key, task);
					}

				} else {
					Log.d(TAG, mConnectionId + ": the message " + key
							+ " was already removed");
				}
			}
		}

		/**
		 * The timer is cancelled even for a subscription left in the map, so its first response
		 * ends the timeout.
		 */
		public MessageListener get(String key) {
			synchronized (mMessageListenerMap) {
				TimerTask task = mTimerTaskMap.remove(key);
				if (task != null) {
					task.cancel();
					Log.d(TAG, mConnectionId + ": cancel timer for " + key);
				}

				return mMessageListenerMap.get(key);
			}
		}

		public MessageListener remove(String key) {
			synchronized (mMessageListenerMap) {
				TimerTask task = mTimerTaskMap.remove(key);
				if (task != null) {
					task.cancel();
					Log.d(TAG, mConnectionId + ": cancel timer for " + key);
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
		 * Returns the map's live key view, so callers copy it before changing entries.
		 */
		public Set<String> keySet() {
			synchronized (mMessageListenerMap) {
				return mMessageListenerMap.keySet();
			}
		}

		public void clear() {
			synchronized (mMessageListenerMap) {
				mMessageListenerMap.clear();
				for (TimerTask task : mTimerTaskMap.values()) {
					task.cancel();
				}
				mTimerTaskMap.clear();
			}

		}
	}

	/**
	 * Reads until the stream ends, dispatching each chunk, and reports the disconnect to the
	 * manager when it stops.
	 */
	class MessageReceiver extends Thread {
		final Socket mSocket;

		MessageReceiver(final Socket socket) {
			mSocket = socket;
		}

		@Override
		public void run() {
			int retryCount = 0;
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytes;

			Log.d(TAG, mConnectionId + ": start MessageReceiver thread ");

			// Keep listening to the InputStream while connected
			while (retryCount < MAX_RETRY && mSocket.isConnected()) {
				try {
					InputStream is = mSocket.getInputStream();
					while ((bytes = is.read(buffer)) != -1) {
						retryCount = 0;

						int offset = 0;
						int length = bytes;
						// Each consumer reports how many bytes it used. For example, with 100
						// bytes read and a message ending at index 39, the first call returns 40
						// and the next starts at offset 40 with 60 bytes.
						while (offset < bytes) {
							try {
								// the consumer may change while a buffer is being consumed
								offset += getMessageConsumer().onDataReceived(buffer,
										offset, length-offset);
							} catch (Exception ex) {
								Log.e(TAG,
										mConnectionId
												+ ": unexpected exception while consuming messages ",
										ex);
								// An exception drops the rest of this chunk.
								break;
							}
						}
					}

					Log.d(TAG, mConnectionId
							+ ": read -1 byte. the socket closed");
					// End of stream stops the thread without retrying.
					break;
				} catch (IOException e) {
					retryCount++;
					Log.w(TAG, mConnectionId + ": " + retryCount
							+ "th unexpected exception from socket. "
							+ e.getMessage());
					try {
						Thread.sleep(retryCount * 100 * retryCount);
					} catch (InterruptedException e1) {
					}
				}
			}

			Log.d(TAG, mConnectionId + ": stop MessageReceiver thread ");
			mManager.onDisconnected(WifiDirectConnection.this);
		}

	}

	/**
	 * Discards a fixed number of incoming bytes and then restores the default consumer; a negative
	 * length is taken as 0.
	 */
	class DummyContentConsumer implements MessageConsumer {
		long mLength = 0;
		DummyContentConsumer(final long length) {
			mLength = Math.max(length, 0);
			try {
				registerMessageConsumer(this);
			} catch (IOException e) {
				Log.w(TAG, "Unexpected IOException while creating DummyContentConsumer", e);
			}
		}

		@Override
		public int onDataReceived(byte[] buffer, int offset, int len)
				throws IOException, JSONException {
			int result = len;

			// Example: 10000 bytes to skip and a chunk of 8192 leaves 1808. The next 8192-byte
			// chunk returns 1808 and unregisters, and the default consumer gets the rest.
			if (mLength > len) {
				mLength -= len;
			} else {
				// only the remaining content bytes are consumed here
				result = (int) mLength;
				removeMessageConsumer(this);
			}

			return result;
		}
	}

	/**
	 * Returns the number of bytes it used from the given range, and the receiver advances by that
	 * amount.
	 */
	interface MessageConsumer {
		int onDataReceived(byte[] buffer, int offset, int len)
				throws IOException, JSONException;
	}

	interface MessageListener {
		void onMessage(JSONObject message);

		/**
		 * Returns true when the request was resent, in which case no timeout error is delivered.
		 */
		boolean retry();
	}

	/**
	 * Marks listeners that stay registered after each response.
	 */
	interface SubscriptionListener extends MessageListener {
	}
}
