/*
 * Carries JSON requests and responses over a byte stream supplied by a subclass, with each message
 * ended by a zero byte. A request gets an id, and that id maps to a listener in a timed table
 * before the bytes are written. A background receiver thread reads the stream and passes each
 * chunk to the current consumer. By default that consumer splits on zero bytes, parses the JSON
 * and calls the listener stored for the response's id. A timeout resends the request up to three
 * times and then delivers a timeout error. Reference counting through open and close decides when
 * the connection goes back to the manager, and that return is deferred while many messages are
 * still pending.
 */
package com.lge.swp.mashup.connectivity.socket;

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
 * Subclasses supply the streams and the connectivity check, while the manager supplies ids,
 * timers, sync mode and pooling; compareTo lets the pool rank connections by load.
 */
public abstract class SocketConnection implements Comparable<SocketConnection> {
    protected static final String TAG = "SocketConnection";

    /**
     * Size of the single read buffer each receiver thread uses; a message longer than this is put
     * together across several reads by the default consumer.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Counts resends after a timeout; retryCount starts at 0 and a resend happens while it is
     * below 3, so one request can be written up to four times.
     */
    private static final int MAX_TIMEOUT_RETRY = 3;
    private static final int MAX_SEND_RETRY = 3;
    private static final int SEND_SLEEP_START = 10;
    private static final String ENCODING = "UTF-8";
    /**
     * Default wait, in milliseconds, for a request's response and for the reply to a cancel
     * message.
     */
    private static final long REQUEST_TIME_OUT = 20 * 1000;

    /**
     * Release threshold with hysteresis: close defers release when 10 or more messages are
     * pending, and outside sync mode a deferred release happens once pending falls to 7 or fewer.
     */
    private static final int QOS_BLOCK = 10;
    private static final int QOS_RELEASE = 7;

    private static final String COMMAND_PING = "ping";
    private static final String COMMAND_CANCEL = "cancel";

    private static final String MESSAGE_COMMAND = "command";
    private static final String MESSAGE_COMPRESS = "compress";
    private static final String MESSAGE_ID = "id";
    private static final String MESSAGE_KEY = "key";
    private static final String MESSAGE_METHOD = "method";
    private static final String MESSAGE_PARAM = "param";
    private static final String MESSAGE_URL = "url";
    private static final String METHOD_COMPRESS = "gzip";

    /**
     * Consumers of raw input receives a chunk of incoming bytes and process it.
     * 
     **/
    interface MessageConsumer {
        /**
         * Notify data chunks to the consumer
         * 
         * @param buffer
         *            the received data
         * @param offset
         *            the offset of buffer.
         * @param len
         *            the data length
         * 
         * @return the consumed bytes
         **/
        public int onDataReceived(byte[] buffer, int offset, int len)
                throws IOException, JSONException;
    }

    interface MessageListener {
        public void onMessage(JSONObject json);

        public boolean retry();
    }

    interface SubscriptionListener extends MessageListener {
    }

    private static final String[] NICKNAMES = { "Mercury", "Venus", "Earth",
        "Mars", "Jupiter", "Saturn", "Uranus", "Neptune", "Pluto" };

    /**
     * internal connection id
     **/
    protected final int mConnectionId;

    /**
     * User friendly nickname of the connection
     **/
    protected final String mName;

    /**
     * used for the key for pooling
     **/
    protected final String mKey;

    protected final SocketConnectionManager mManager;

    private InputStream mInputStream;
    private OutputStream mOutputStream;

    /**
     * Set by closeSocket so that repeated calls return early; the receiver loop also stops reading
     * once it is set.
     */
    protected boolean mSocketClosed = false;

    /**
     * the reference counter used to recover unbalanced close/open.
     **/
    protected int mReferenceCount = 0;

    /**
     * True when close reached a zero count but could not release yet; removePendingMessage
     * finishes the release later as responses arrive.
     */
    protected boolean mDifferedClose = false;

    /**
     * Used only as the last tie-breaker in compareTo, after pending and listener counts.
     */
    protected long mReleasedTimestamp = 0;

    /**
     * Maps request id to listener and keeps a timeout task per id; compound get-then-remove
     * sequences lock this object.
     */
    private final TimeHashMap mListenerMap = new TimeHashMap();
    /**
     * Ids that were written and still await a response; its size drives deferred release and the
     * ordering in compareTo.
     */
    private final HashSet<String> mPending = new HashSet<String>();
    /**
     * When not null, replaces the default consumer for incoming bytes, for example to skip a body
     * of a known length.
     */
    private MessageConsumer mMessageConsumer = null;

    /**
     * Splits incoming bytes into messages at each zero byte, keeping a partial message in
     * mMessageBuffer between calls.
     */
    MessageConsumer mDefaultMessageConsumer = new MessageConsumer() {
        ByteArrayOutputStream mMessageBuffer = new ByteArrayOutputStream();

        @Override
        public int onDataReceived(byte[] buffer, int offset, int len)
                throws UnsupportedEncodingException, JSONException {
            // Example: offset 0 and len 10 with a zero at index 6 writes bytes 0 to 5, parses them
            // and returns 7; the receiver then calls again with offset 7 and len 3.
            int end = findEndOfMessage(buffer, offset, len);
            int consumed;
            // With no terminator in this chunk, the whole chunk is buffered and reported as
            // consumed.
            if (end == -1) {
                mMessageBuffer.write(buffer, offset, len);
                consumed = len;
            } else {
                if (end > offset) {
                    mMessageBuffer.write(buffer, offset, end - offset);
                }
                // Decoding only once the message is complete keeps multi-byte UTF-8 characters
                // that span two reads intact.
                String data = mMessageBuffer.toString(ENCODING);
                Log.v(TAG, mName + ": response " + data);
                // The buffer is reset before parsing, so a parse exception does not leave stale
                // bytes in front of the next message.
                mMessageBuffer.reset();

                JSONObject response = new JSONObject(data);
                // For a response nobody claims, any announced content body is skipped and the
                // server is told to cancel that id.
                if (!processMessage(response)) {
                    if (response.has("contentLength")) {
                        long length = response.getLong("contentLength");
                        Log.w(TAG, "throw out " + length + " bytes");
                        // The constructor registers the new object as the active consumer, so the
                        // object does not need to be stored.
                        new DummyContentConsumer(length);
                    }
                    if (response.has(MESSAGE_ID)) {
                        final String id = response.getString(MESSAGE_ID);
                        try {
                            Log.d(TAG, "send cancel message " + id);
                            sendCancel(id);
                        } catch (IOException e) {
                            Log.w(TAG,
                                    "unexpected IOException while sending cancel message " + id,
                                    e);
                        }
                    }
                }
                // The +1 counts the zero terminator as consumed, so the next call starts just past
                // it.
                consumed = end - offset + 1;
            }
            return consumed;
        }

        // Returns true only when a listener was found; a subscription listener stays mapped for
        // later messages, and any other listener is removed.
        private boolean processMessage(JSONObject json) throws JSONException {
            MessageListener listener = null;
            if (json.has(MESSAGE_ID)) {
                final String id = json.getString(MESSAGE_ID);
                synchronized (mListenerMap) {
                    // TimeHashMap.get also cancels the id's timeout task, so a subscription stops
                    // timing out once its first message arrives.
                    listener = mListenerMap.get(id);
                    if (listener instanceof SubscriptionListener) {
                        // Keep listener since this is subscription request.
                    } else {
                        mListenerMap.remove(id);
                    }
                }
                try {
                    if (listener != null) {
                        try {
                            // In sync mode one reference is dropped before each response is handed
                            // on.
                            if (mManager.isSyncMode())
                                SocketConnection.this.close();
                            listener.onMessage(json);
                        } catch (Throwable throwable) {
                            Log.e(TAG, mConnectionId + ": unexpected exception from listener",
                                    throwable);
                        }
                        return true;
                    } else {
                        Log.w(TAG, mConnectionId + ": unable to find listener for " + id);
                    }
                } finally {
                    // Runs whenever the response has an id, even with no listener, and may
                    // complete a deferred release.
                    removePendingMessage(id);
                }
            } else {
                Log.w(TAG, mConnectionId + ": Invalid JSON response:" + json.toString());
            }
            return false;
        }

        /**
         * 
         * @param buffer
         *            the buffer
         * @param offset
         *            offset
         * @param len
         *            length
         * @return the end index of the message. -1 if not found
         **/
        private int findEndOfMessage(byte[] buffer, int offset, int len) {
            // Only the given window of offset to offset+len is scanned, never the rest of the
            // shared buffer.
            int max = offset + len;
            for (int i = offset; i < max; i++) {
                if (buffer[i] == 0) {
                    return i;
                }
            }
            return -1;
        }

    };

    /**
     * Registered under an id after a cancel is sent, so the server's reply finds a listener; it
     * only logs and never resends.
     */
    private MessageListener mCancelMessageListener = new MessageListener() {
        @Override
        public void onMessage(JSONObject message) {
            if (message != null)
                Log.v(TAG, mName + ": cancel " + message.toString());
        }

        @Override
        public boolean retry() {
            return false;
        }
    };

    /**
     * subscribable is true when the response comes through a subscription listener, which may
     * deliver further messages for the same id.
     */
    public interface SendResultCallback {
        public void onResponse(SocketConnection connection, String id, JSONObject message,
                boolean subscribable);
    }

    /**
     * Only records identity and manager; no streams are opened until connect runs.
     */
    protected SocketConnection(int id, String key, SocketConnectionManager manager)
            throws IOException {
        mConnectionId = id;
        mName = generateName(id);
        mKey = key;
        mManager = manager;
    }

    @Override
    public int compareTo(SocketConnection another) {
        // Fewer pending ids sort first, then fewer listeners, then the earlier release time.
        // Example: both have 2 pending, with 3 and 5 listeners, giving -2, so this one sorts
        // first.
        int comparingOperatorCount = mPending.size() - another.mPending.size();
        return (comparingOperatorCount == 0)
                ? (mListenerMap.size() == another.mListenerMap.size())
                        ? Long.signum(mReleasedTimestamp - another.mReleasedTimestamp)
                        : mListenerMap.size() - another.mListenerMap.size()
                : comparingOperatorCount;
    }

    public String getName() {
        return mName;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Uses a fresh id from the manager and returns it so the caller can match or cancel the reply.
     */
    public String ping(SendResultCallback callback) throws IOException, JSONException {
        String id = mManager.generateId();
        send(id, null, COMMAND_PING, null, null, null, callback);
        return id;
    }

    /**
     * Send a cancel message. if id is null, it will cancel all the pending
     * jobs.
     * 
     * @param id
     *            the id of the pending message
     **/
    public boolean cancel(String id) {
        MessageListener listener;
        if (null == id) {
            sendCancel();
            mListenerMap.clear();
        } else {
            synchronized (mListenerMap) {
                listener = mListenerMap.remove(id);
            }
            if (listener != null) {
                try {
                    sendCancel(id);
                    return true;
                } catch (Exception e) {
                    Log.w(TAG, mName + ": fail to send cancel message for  " + id);
                }
            }
        }
        return false;
    }

    /**
     * Keys are copied to an array first because each cancel removes entries from the map being
     * walked.
     */
    public void cancelAll() {
        synchronized (mListenerMap) {
            Set<String> keySet = mListenerMap.keySet();
            String[] array = keySet.toArray(new String[keySet.size()]);
            for (String id : array) {
                cancel(id);
            }
        }
    }

    /**
     * Convenience form with no compression.
     */
    public void send(final String id, final String key, final String command, final String url,
            final String method, final JSONObject param, final SendResultCallback callback)
                    throws IOException, JSONException {

        send(id, key, command, url, method, (Object) param, false, callback);
    }

    /**
     * Starts a new request at retry count 0.
     */
    public void send(final String id, final String key, final String command, final String url,
            final String method, final Object param, final boolean compress,
            final SendResultCallback callback) throws IOException, JSONException {

        send(id, key, command, url, method, (Object) param, compress, callback, 0);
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
     * Adds a reference and connects when the socket is down; returns the new count.
     */
    synchronized int open() throws IOException {
        mReferenceCount++;
        Log.v(TAG, mName + ": open. Reference count =" + mReferenceCount);
        if (!isConnected()) {
            Log.w(TAG, mName + ": Socket is not connected. trying to connect");
            connect();
        }
        return mReferenceCount;
    }

    /**
     * The count never goes below 0. At zero, the connection goes back to the manager unless sync
     * mode is on or 10 or more messages are pending. Example: with 12 pending, release is deferred
     * until responses bring pending down to 7.
     */
    synchronized public int close() {
        if (mReferenceCount > 0) {
            mReferenceCount--;
            Log.v(TAG, mName + ": close. Reference count =" + mReferenceCount);
        } else {
            Log.w(TAG, mName + ": Invalid Reference count " + mReferenceCount);
        }
        if (mReferenceCount == 0) {
            synchronized (mPending) {
                int pendingSize = mPending.size();
                // Defer the release while too many messages are still pending.
                mDifferedClose = (mManager.isSyncMode()) || pendingSize >= QOS_BLOCK;

                if (!mDifferedClose) {
                    Log.v(TAG, mName + ": release the connection. pending=" + pendingSize);
                    mManager.releaseConnection(this);
                } else {
                    Log.v(TAG, mName + ": differed release. pending=" + pendingSize);
                }
            }
        }
        return mReferenceCount;
    }

    /**
     * Runs its body once per connection because of mSocketClosed. It sends a cancel for all jobs
     * unless skipCancel is set, then drops the streams and listeners and takes away one reference.
     */
    protected void closeSocket(boolean skipCancel) throws IOException {
        Log.d(TAG, mConnectionId + ": closeSocket skipCancel=" + skipCancel);

        if (!mSocketClosed) {
            mSocketClosed = true;
        } else {
            Log.d(TAG, mName + ": the socket was already closed. skip");
            return;
        }

        try {
            // Streams are flushed and closed only while connected; the finally block clears state
            // either way.
            if (isConnected()) {

                if (!skipCancel) {
                    sendCancel();
                }

                if (mOutputStream != null) {
                    try {
                        mOutputStream.flush();
                        mOutputStream.close();
                    } catch (IOException e) {
                        Log.w(TAG, mName + ": Fail to close the output stream", e);
                    }
                }

                if (mInputStream != null) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {
                        Log.w(TAG, mName + ": Fail to close the input stream", e);
                    }
                }
            }
        } finally {
            // With the streams null, later writes only log instead of writing to a closed stream.
            mOutputStream = null;
            mInputStream = null;
            // clear also cancels every pending timeout task, so no timeout fires after the socket
            // closes.
            mListenerMap.clear();
            Log.d(TAG, mName + ": close the socket");
            close();
        }
    }

    protected abstract InputStream getInputStream() throws IOException;

    protected abstract OutputStream getOutputStream() throws IOException;

    public abstract boolean isConnected();

    /**
     * Override point for subclass
     * 
     * @throws IOException
     **/
    public void connect() throws IOException {
        if (isConnected()) {
            Log.d(TAG, mName + ": connect to " + mKey);
            mOutputStream = getOutputStream();
            mInputStream = getInputStream();

            final MessageReceiver receiver = new MessageReceiver();
            receiver.start();
        }
    }

    /**
     * open takes a reference that holds the connection while the consumer is active;
     * removeMessageConsumer gives it back.
     */
    void registerMessageConsumer(final MessageConsumer consumer) throws IOException {
        synchronized (this) {
            open();
            mMessageConsumer = consumer;
        }
    }

    void setReleasedTimestamp(long timestamp) {
        mReleasedTimestamp = timestamp;
    }

    /**
     * Restores the default consumer and drops the reference taken at registration, handing the
     * connection to the manager when the count reaches zero.
     */
    void removeMessageConsumer(MessageConsumer consumer) {
        synchronized (this) {
            mMessageConsumer = null;
            // Release the connection properly;
            if (0 == close()) {
                mManager.releaseConnection(this);
            }
        }
    }

    /**
     * Synchronized on this, like register and remove, so the receiver thread sees a consumer swap
     * made from another thread.
     */
    private MessageConsumer getMessageConsumer() {
        synchronized (this) {
            return (mMessageConsumer != null) ? mMessageConsumer : mDefaultMessageConsumer;
        }
    }

    /**
     * Builds the request from id, optional key, command, optional gzip flag, url, method and
     * param, and marks it as a subscription where the rules below say so. The listener is
     * registered before writing so that a fast response finds it, and the timeout is scheduled
     * after writing.
     */
    private void send(final String id, final String key, final String command, final String url,
            final String method, final Object param, final boolean compress,
            final SendResultCallback callback, final int retryCount)
                    throws IOException, JSONException {
        boolean isSubscription = false;
        // Defaults to 20 s. A "__mashup_timeout" entry in a JSONObject param overrides it and is
        // removed from a copy that requestJson sends, so the key is never sent and a retry keeps
        // the same timeout.
        long timeout = REQUEST_TIME_OUT;

        final JSONObject requestJson = new JSONObject();
        requestJson.put(MESSAGE_ID, id);

        if (key != null) {
            requestJson.put(MESSAGE_KEY, key);
        }
        requestJson.put(MESSAGE_COMMAND, command);
        if (compress) {
            requestJson.put(MESSAGE_COMPRESS, METHOD_COMPRESS);
        }

        if (url != null)
            requestJson.put(MESSAGE_URL, url);
        if (method != null) {
            requestJson.put(MESSAGE_METHOD, method);
            // A watch call on either of these database URLs is treated as a subscription.
            if (("palm://com.palm.db".equals(url) || "luna://com.palm.db".equals(url))
                    && "watch".equals(method)) {
                isSubscription = true;
            }
        }
        if (param != null) {
            requestJson.put(MESSAGE_PARAM, param);
            if (param instanceof JSONObject) {
                JSONObject innerParam = (JSONObject) param;
                try {
                    // Explicit flags in param override the URL rule, and watch is checked last, so
                    // {"subscribe":true,"watch":false} is not a subscription.
                    if (innerParam.has("subscribe"))
                        isSubscription = innerParam.getBoolean("subscribe");

                    if (innerParam.has("watch")) {
                        isSubscription = innerParam.getBoolean("watch");
                    }

                    if (innerParam.has("__mashup_timeout")) {
                        timeout = innerParam.getLong("__mashup_timeout");
                        final JSONObject sentParam = new JSONObject(innerParam.toString());
                        sentParam.remove("__mashup_timeout");
                        requestJson.put(MESSAGE_PARAM, sentParam);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, mName + ": JSONObject while make call service. url:" + url
                            + " method:" + method + " param:" + param, e);
                }
            }
        }

        synchronized (mListenerMap) {
            if (isSubscription) {
                mListenerMap.put(id, new SubscriptionListener() {
                    @Override
                    public void onMessage(JSONObject message) {
                        if (callback != null)
                            callback.onResponse(SocketConnection.this, id, message,
                                    true);
                    }

                    @Override
                    public boolean retry() {
                        // Resends under the same id with retryCount+1, which registers a fresh
                        // listener and timer; returning true keeps the timeout error from being
                        // delivered.
                        if (retryCount < MAX_TIMEOUT_RETRY) {
                            try {
                                send(id, key, command, url, method, param, compress, callback,
                                        retryCount + 1);
                                return true;
                            } catch (Exception e) {
                                Log.w(TAG, mName + ": fail to retry " + id, e);
                            }
                        } else {
                            Log.w(TAG, mName + ": meet max retry " + id);
                        }
                        return false;
                    }
                });
            } else {
                mListenerMap.put(id, new MessageListener() {
                    @Override
                    public void onMessage(JSONObject message) {
                        if (callback != null)
                            callback.onResponse(SocketConnection.this, id, message,
                                    false);
                    }

                    @Override
                    public boolean retry() {
                        if (retryCount < MAX_TIMEOUT_RETRY) {
                            try {
                                send(id, key, command, url, method, param, compress, callback,
                                        retryCount + 1);
                                return true;
                            } catch (Exception e) {
                                Log.w(TAG, mName + ": fail to retry " + id, e);
                            }
                        } else {
                            Log.w(TAG, mName + ": meet max retry " + id);
                        }
                        return false;
                    }
                });
            }
        }
        // schedule adds no timer if the listener is already gone, for example when a failed write
        // closed the socket and cleared the map.
        send(id, requestJson);
        mListenerMap.schedule(id, timeout);
    }

    /**
     * Cancels every job on the server; failures are only logged so that closeSocket can go on.
     */
    private void sendCancel() {
        final JSONObject requestJson = new JSONObject();
        try {
            requestJson.put(MESSAGE_COMMAND, COMMAND_CANCEL);

            String data = requestJson.toString();
            Log.v(TAG, mName + ": send " + data);
            // The trailing zero byte is the message delimiter that the receiving side splits on.
            write((data + '\000').getBytes(ENCODING), 0);

        } catch (Exception e) {
            Log.w(TAG, mConnectionId + ": Unexpected Exception while writing." + e.getMessage());
        }
    }

    /**
     * Replaces any existing listener for the id with the cancel listener so the server's reply is
     * absorbed, and gives that reply the default timeout.
     */
    private void sendCancel(final String id) throws JSONException, IOException {
        Log.v(TAG, mName + ": cancel " + id);
        mListenerMap.put(id, mCancelMessageListener);
        final JSONObject requestCancelJson = new JSONObject();
        requestCancelJson.put(MESSAGE_ID, id);
        requestCancelJson.put(MESSAGE_COMMAND, COMMAND_CANCEL);

        String data = requestCancelJson.toString();
        Log.v(TAG, mName + ": send " + data);
        write((data + '\000').getBytes(ENCODING), 0);
        mListenerMap.schedule(id, REQUEST_TIME_OUT);
    }

    /**
     * The id is marked pending before writing. If the write still fails after its retries, the
     * socket is closed without a cancel, the manager is told, and the exception is rethrown to the
     * caller.
     */
    private synchronized void send(final String id, final JSONObject requestJson)
            throws IOException {
        String data = requestJson.toString();
        addPendingMessage(id);

        Log.v(TAG, mName + ": send " + data);
        try {
            write((data + '\000').getBytes(ENCODING), 0);
        } catch (IOException e) {
            Log.w(TAG, mName + ": Fail to write." + data, e);
            try {
                closeSocket(true);
            } catch (Exception ignored) {
                Log.w(TAG, mName + ": Fail to close the socket.", ignored);
            }
            mManager.onDisconnected(SocketConnection.this);
            throw e;
        }
    }

    /**
     * Retries up to MAX_SEND_RETRY (3) times, sleeping retry² × 10 ms: 10, 40, then 90 ms. After
     * the last retry the IOException is rethrown.
     */
    private synchronized void write(byte[] bytes, int retry) throws IOException {
        if (mOutputStream != null) {
            try {
                mOutputStream.write(bytes);
                mOutputStream.flush();
            } catch (IOException e) {
                Log.w(TAG, mName + ": Unexpected IOException while writing." + e.getMessage());
                // Post-increment: the old value is compared with the limit, and the new value sets
                // the sleep and is passed to the next attempt.
                if (retry++ < MAX_SEND_RETRY) {
                    try {
                        Thread.sleep(retry * SEND_SLEEP_START * retry);
                    } catch (InterruptedException e1) {
                    }
                    Log.d(TAG, mName + ": retry writing." + retry);
                    write(bytes, retry);
                } else {
                    throw e;
                }
            }
        } else {
            Log.w(TAG, mName + ": mOutputStream was already closed");
        }
    }

    private void addPendingMessage(String id) {
        synchronized (mPending) {
            mPending.add(id);
        }
    }

    /**
     * Also repairs a negative reference count to 0. With a deferred release it releases once
     * nothing is pending in sync mode, or once 7 or fewer are pending otherwise.
     */
    private void removePendingMessage(String id) {
        synchronized (mPending) {
            mPending.remove(id);

            if (mReferenceCount <= 0) {
                mReferenceCount = 0;
                if (mDifferedClose) {
                    int pendingSize = mPending.size();
                    boolean safeMode = mManager.isSyncMode();
                    Log.v(TAG, mName + ": checking differed release pending = " + pendingSize);
                    if ((safeMode && pendingSize == 0)
                            || (!safeMode && pendingSize <= QOS_RELEASE)) {
                        mDifferedClose = false;
                        Log.v(TAG, mName + ": release the connection");
                        mManager.releaseConnection(this);
                    } else {
                        Log.v(TAG, mName + ": skip release");
                    }
                }
            }
        }
    }

    /**
     * Example: count 11 with nine names gives index 2 and quotient 1, so "Earth-1(11)"; count 3
     * gives "Mars(3)".
     */
    private static String generateName(int count) {
        int length = NICKNAMES.length;
        String name = NICKNAMES[count % length];
        return (count / length > 0) ? name + "-" + (count / length) + "(" + count + ")"
                : name + "(" + count + ")";
    }

    /**
     * Pairs each listener with its timeout task; get and remove cancel the task, and every method
     * locks mMessageListenerMap.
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
         * Adds a timer only while the listener is still mapped, and records the task only if the
         * manager accepted it.
         */
        public void schedule(final String key, final long timeoutMillis) {
            synchronized (mMessageListenerMap) {
                if (mMessageListenerMap.containsKey(key)) {
                    final TimerTask timeoutTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Log.w(TAG,
                                    mConnectionId + ": timeout " + timeoutMillis + "ms " + key);
                            MessageListener listener;
                            synchronized (mMessageListenerMap) {
                                mTimerTaskMap.remove(key);
                                listener = mMessageListenerMap.remove(key);
                            }
                            if (listener != null) {
                                if (!listener.retry()) {
                                    synchronized (mPending) {
                                        // Clears every pending id on this connection, not only the
                                        // one that timed out.
                                        mPending.clear();
                                    }
                                    mManager.releaseConnection(SocketConnection.this);
                                    listener.onMessage(
                                            ErrorResponse.createTimeoutMessage(key,
                                                    timeoutMillis));
                                    if (!isConnected()) {
                                        Log.w(TAG, mConnectionId + ": Socket disconnected.");
                                        mManager.onDisconnected(SocketConnection.this);
                                    }
                                }
                            }
                        }
                    };
                    if (mManager.schedule(timeoutTimerTask, timeoutMillis))
                        mTimerTaskMap.put(key, timeoutTimerTask);
                } else { // already gone
                    Log.d(TAG, mConnectionId + ": the message " + key + " was already removed");
                }
            }
        }

        /**
         * Unlike remove, this keeps the listener mapped while still cancelling its timer, which is
         * what subscriptions rely on.
         */
        public MessageListener get(String key) {
            synchronized (mMessageListenerMap) {
                TimerTask task = mTimerTaskMap.remove(key);
                if (null != task)
                    task.cancel();
                return mMessageListenerMap.get(key);
            }
        }

        public MessageListener remove(String key) {
            synchronized (mMessageListenerMap) {
                TimerTask task = mTimerTaskMap.remove(key);
                if (null != task)
                    task.cancel();
                return mMessageListenerMap.remove(key);
            }

        }

        public int size() {
            synchronized (mMessageListenerMap) {
                return mMessageListenerMap.size();
            }
        }

        /**
         * Returns the live key view, so callers such as cancelAll copy it before changing the map.
         */
        public Set<String> keySet() {
            synchronized (mMessageListenerMap) {
                return mMessageListenerMap.keySet();
            }
        }

        public void clear() {
            synchronized (mMessageListenerMap) {
                mMessageListenerMap.clear();
                for (TimerTask t : mTimerTaskMap.values()) {
                    t.cancel();
                }
                mTimerTaskMap.clear();
            }
        }
    }

    /**
     * Swallows a fixed number of bytes that follow an unclaimed message. Example: with length 100
     * and chunks of 60 and 80, it consumes 60, then 40, and unregisters; the other 40 bytes go to
     * the default consumer.
     */
    class DummyContentConsumer implements MessageConsumer {
        long mLength;

        DummyContentConsumer(long length) {
            mLength = length;
            try {
                SocketConnection.this.registerMessageConsumer(this);
            } catch (IOException e) {
                Log.w(TAG, "Unexpected IOException while creating DummyContentConsumer", e);
            }
        }

        @Override
        public int onDataReceived(byte[] buffer, int offset, int len)
                throws IOException, JSONException {
            int consumed = len;
            if (mLength > len) {
                mLength -= len;
            } else {
                consumed = (int) mLength;
                removeMessageConsumer(this);
            }
            return consumed;
        }
    }

    /**
     * Reads until the socket is closed, the stream ends or an IOException occurs, then closes the
     * socket without a cancel and tells the manager.
     */
    class MessageReceiver extends Thread {
        public void run() {
            byte[] buffer = new byte[BUFFER_SIZE];

            Log.d(TAG, mName + ": start MessageReceiver thread ");

            try {
                // mSocketClosed is checked only between reads; a read that is blocked ends only
                // when the stream returns or throws.
                while (!mSocketClosed) {
                    final int length = mInputStream.read(buffer);
                    if (length == -1) {
                        Log.d(TAG, mConnectionId + ": read -1 byte. the socket may closed");
                        break;
                    }

                    int consumed = 0;
                    // consumed is also the offset of the next call, and the consumer is fetched
                    // again each time because a call may install or remove one partway through a
                    // chunk.
                    while (consumed < length) {
                        try {
                            consumed += getMessageConsumer().onDataReceived(buffer, consumed,
                                    length - consumed);
                        } catch (Exception e) {
                            Log.e(TAG, mConnectionId
                                    + ": unexpected exception while consuming messages ", e);
                            // After a consumer failure, the rest of this chunk is dropped and
                            // reading goes on with the next chunk.
                            break;
                        }
                    }

                }
            } catch (IOException e) {
                Log.w(TAG, mConnectionId + ": IOException from socket. socket may closed"
                        + e.getMessage());
            } finally {
                try {
                    closeSocket(true);
                } catch (IOException e) {
                    Log.w(TAG, mConnectionId
                            + ": unexpected IOException while closing the socket. " + e.getMessage());
                }
            }

            Log.d(TAG, mConnectionId + ": stop MessageReceiver thread ");
            mManager.onDisconnected(SocketConnection.this);
        }
    }
}
