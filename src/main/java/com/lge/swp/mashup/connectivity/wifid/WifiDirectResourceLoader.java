/*
 * Fetches single resources and multi-file archives from a peer over a Wi-Fi Direct connection and
 * returns them as streams. Each public call prepares its arguments on the caller's thread, then
 * posts the work to the connection manager, where executeGetResource or executeGetArchive opens a
 * connection and sends a "get" or "collect" command. The peer's JSON reply selects one of three
 * results: a cached stream, an error response, or an IOStreamAdapter that the connection fills
 * with body bytes. sendReady then delivers that result to the ResourceCallback on a fresh thread.
 * The blocking overloads wrap the callback forms with an Exchanger so the caller waits for that
 * handoff.
 */
package com.lge.swp.mashup.connectivity.wifid;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.connectivity.cache.DummyCache;
import com.lge.swp.mashup.connectivity.cache.ICache;
import com.lge.swp.mashup.connectivity.util.ErrorResponse;
import com.lge.swp.mashup.connectivity.util.HandedOverStreams;
import com.lge.swp.mashup.connectivity.util.IByteBuffer;
import com.lge.swp.mashup.connectivity.util.PagedByteBuffer;
import com.lge.swp.mashup.connectivity.util.PagedByteBufferChain;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.concurrent.Exchanger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiDirectResourceLoader implements IResourceLoader {
    public static final String PARAM_FILES = "files";
    public static final String PARAM_BASE_PATH = "basePath";
    public static final String PARAM_GET_IF_MODIFIED = "ifModifiedSince";
    public static final String COMMAND_GET = "get";
    public static final String COMMAND_COLLECT = "collect";
    private static final String TAG = "WifiDirectResourceLoader";
    /**
     * Posts all network work, hands out request ids and opens connections; the loader keeps no
     * other state, which is why release has nothing to free.
     */
    private final WifiDirectConnectionManager mConnectionManager;

    WifiDirectResourceLoader(WifiDirectConnectionManager connectionManager) {
        this.mConnectionManager = connectionManager;
    }

    @Override
    public void release() {
    }

    @Override
    public InputStream getResource(@NonNull String url) throws IOException, JSONException {
        return getResource(url, (ICache)null);
    }

    /**
     * Blocking form: waits on an Exchanger until onReady hands over the stream. If the waiting
     * thread is interrupted it throws InterruptedIOException, and if onReady is never called it
     * waits indefinitely.
     */
    @Override
    public InputStream getResource(@NonNull String url, ICache cache) throws IOException, JSONException {
        // The callback's exchange pairs with the caller's exchange below: whichever thread arrives
        // first waits for the other, then the stream passes to the caller and the delivering
        // thread receives null.
        final Exchanger<InputStream> mExchanger = new Exchanger<>();
        InputStream returnStream = null;
        getResource(url, cache, new ResourceCallback() {
            @Override
            public void onReady(JSONObject response, InputStream is) {
                try {
                    // An interrupt on the delivering side is only logged; nothing is rethrown to
                    // the thread that delivered the response.
                    mExchanger.exchange(is);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted", e);
                }
            }
        });

        try {
            // Passes null and receives the stream from onReady; error responses arrive with a null
            // stream, so null is returned and the error JSON is discarded.
            returnStream = mExchanger.exchange(null);
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted", e);
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up still sees the interrupt.
            Thread.currentThread().interrupt();
            HandedOverStreams.closeStreamHandedOverLater(mExchanger);
            throw new InterruptedIOException("Interrupted while waiting for " + url);
        }
        return returnStream;
    }

    @Override
    public void getResource(@NonNull String url, @NonNull ResourceCallback callback) throws IOException, JSONException {
        getResource(url, null, callback);
    }

    @Override
    public void getResource(@NonNull String url, final ICache cache, @NonNull final ResourceCallback callback) throws IOException, JSONException {
        // Decoding before posting means a malformed escape throws to the caller before any work is
        // queued; the worker sees only the decoded URL, which also serves as the cache key.
        final String urlDecoded = URLDecoder.decode(url, "UTF-8");
        Log.d(TAG, "getResource " + urlDecoded);
        mConnectionManager.postRunnable(new Runnable() {
            @Override
            public void run() {
                executeGetResource(urlDecoded, cache, callback);
            }
        });
    }

    @Override
    public InputStream getArchive(@NonNull String basePath, @NonNull String[] files) throws IOException, JSONException {
        // Same Exchanger handoff as the blocking getResource, with basePath used in the interrupt
        // message.
        final Exchanger<InputStream> mExchanger = new Exchanger<>();
        InputStream returnStream = null;
        getArchive(basePath, files, new ResourceCallback() {
            @Override
            public void onReady(JSONObject response, InputStream is) {
                try {
                    mExchanger.exchange(is);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted", e);
                }
            }
        });

        try {
            returnStream = mExchanger.exchange(null);
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted", e);
            Thread.currentThread().interrupt();
            HandedOverStreams.closeStreamHandedOverLater(mExchanger);
            throw new InterruptedIOException("Interrupted while waiting for " + basePath);
        }
        return returnStream;
    }

    @Override
    public void getArchive(@NonNull String basePath, @NonNull String[] files, @NonNull final ResourceCallback callback) throws IOException, JSONException {
        // Converted on the caller's thread, so the posted task holds its own JSONArray and not the
        // caller's String array.
        final JSONArray fileArray = toJSONArray(files);
        mConnectionManager.postRunnable(new Runnable() {
            @Override
            public void run() {
                executeGetArchive(basePath, fileArray, callback);
            }
        });

    }

    private JSONArray toJSONArray(String[] files) {
        JSONArray result = new JSONArray();
        for (String f : files) {
            result.put(f);
        }
        return result;
    }

    /**
     * Runs inside the task posted to the connection manager. A null cache becomes
     * DummyCache.sInstance, so the rest needs no null checks. The cache's timestamp for the URL
     * decides the path: -1 serves the cached stream directly with a synthetic 200 status, and any
     * other value is sent as ifModifiedSince so the peer can answer 304.
     */
    private void executeGetResource(String urlDecoded, ICache currentCache, final ResourceCallback callback) {
        final ICache cache;
        if (currentCache == null) {
            cache = DummyCache.sInstance;
        } else {
            cache = currentCache;
        }
        try {
            long timestamp = cache.getTimestamp(urlDecoded);

            if (timestamp == -1) {
                // no need to load
                final InputStream is = cache.get(urlDecoded);
                final JSONObject response = new JSONObject();
                response.put("status", HttpURLConnection.HTTP_OK);
                // This path calls onReady on the worker thread itself, not through sendReady.
                callback.onReady(response, is);
                return;
            }

            final WifiDirectConnection connection = mConnectionManager.open();
            try {
                JSONObject param = new JSONObject();
                param.put(PARAM_GET_IF_MODIFIED, timestamp);
                final ICache cacheForCallback = cache;
                connection.send(mConnectionManager.generateId(), COMMAND_GET, urlDecoded, null, param, new WifiDirectConnection.SendResultCallback() {
                    @Override
                    public void onResponse(String id, JSONObject response, boolean subscribe) {
                        InputStream is = null;
                        try {
                            Log.d(TAG, "onResponse " + response.toString());
                            // A 200 reply streams the body, a 304 reuses the cached copy, and any
                            // other status becomes a 500 error response with no stream.
                            int responseCode = response.getInt("status");
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                // The length is read as an int and widened; it bounds both the
                                // bytes the adapter accepts from the connection and the bytes it
                                // lets the reader take.
                                long contentsLength = response.getInt("contentLength");
                                OutputStream chain = null;
                                // Only a reply carrying lastModified is written through to the
                                // cache; without it chain stays null and the body is buffered
                                // without a cache copy.
                                if (response.has("lastModified")) {
                                    long lastModified = response.getLong("lastModified");
                                    chain = cacheForCallback.put(urlDecoded, lastModified, contentsLength);
                                }
                                is = new IOStreamAdapter(urlDecoded, connection, contentsLength, chain);
                            } else if(responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                is = cacheForCallback.get(urlDecoded);
                            } else {
                                Log.w(TAG, "Unknown response code " + responseCode);
                                response = ErrorResponse.createErrorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);
                            }
                        } catch (Exception e) {
                            // Parse failures, including a missing status or contentLength, replace
                            // the response with one built from the exception.
                            response = ErrorResponse.createErrorResponse(e);
                        }

                        sendReady(response, is, callback);
                    }
                });
            } finally {
                // Closing in finally means this handle is released even when send throws.
                connection.close();
            }
        } catch (Exception e) {
            // Failures before or during send, such as open or building the parameters, reach the
            // callback as a client error with no stream, directly on the worker thread.
            final JSONObject response = ErrorResponse.createClientErrorResponse(e);
            callback.onReady(response, null);
        }
    }

    /**
     * Follows the same flow as executeGetResource but without a cache: the collect command carries
     * basePath and the file list as parameters. Every 200 reply becomes an uncached
     * IOStreamAdapter named after the request id.
     */
    private void executeGetArchive(String basePath, JSONArray files, final ResourceCallback callback) {
        try {
            final WifiDirectConnection connection = mConnectionManager.open();
            try {
                JSONObject param = new JSONObject();
                param.put(PARAM_BASE_PATH, basePath);
                param.put(PARAM_FILES, files);
                param.put("__mashup_timeout", 60000);
                connection.send(mConnectionManager.generateId(), COMMAND_COLLECT, null, null, param, new WifiDirectConnection.SendResultCallback() {
                    @Override
                    public void onResponse(String id, JSONObject response, boolean subscribe) {
                        InputStream is = null;
                        try {
                            Log.d(TAG, "onResponse " + response.toString());
                            int responseCode = response.getInt("status");
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                long contentsLength = response.getInt("contentLength");
                                is = new IOStreamAdapter("Archiver " + id, connection, contentsLength);
                            } else {
                                Log.w(TAG, "Unknown response code " + responseCode);
                                // Unlike the get path, the peer's own status code is kept in the
                                // error response.
                                response = ErrorResponse.createErrorResponse(responseCode);
                            }
                        } catch (Exception e) {
                            response = ErrorResponse.createErrorResponse(e);
                        }
                        sendReady(response, is, callback);
                    }
                });
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            final JSONObject response = ErrorResponse.createClientErrorResponse(e);
            callback.onReady(response, null);
        }
    }

    /**
     * Delivers on a new thread for each response, so a callback that blocks, for example by
     * reading the stream, does not hold up the thread that called onResponse. Anything the
     * callback throws is logged and dropped.
     */
    private void sendReady(final JSONObject response, final InputStream is, final ResourceCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    callback.onReady(response, is);
                } catch(Throwable t) {
                    Log.w(TAG, "unexpected exception while invoking callback", t);
                }
            }
        }.start();
    }

    /**
     * An InputStream backed by a paged byte buffer: the connection pushes body bytes in through
     * onDataReceived, and the reader pulls them out through read. Both sides are bounded by the
     * expected length, and mWriteCount and mReadCount track each side. The buffer object also
     * serves as the lock between writing and close.
     */
    class IOStreamAdapter extends InputStream implements WifiDirectConnection.MessageConsumer {
        private final IByteBuffer mBuffer;
        private final InputStream mInputStream;
        private final OutputStream mOutputStream;
        private final long mLength;
        private long mWriteCount;
        private long mReadCount;
        private final WifiDirectConnection mConnection;
        private final String mName;

        IOStreamAdapter(String name, WifiDirectConnection connection, long length) throws IOException {
            this(name, connection, length, null);
        }

        /**
         * Registers itself with the connection during construction, so body bytes can arrive as
         * soon as the constructor returns. When the cache supplies a chain stream, a
         * PagedByteBufferChain is built around it instead of a plain PagedByteBuffer.
         */
        IOStreamAdapter(String name, WifiDirectConnection connection, long length, OutputStream chain) throws IOException {
            this.mConnection = connection;
            if(chain == null) {
                this.mBuffer = new PagedByteBuffer();
            } else {
                this.mBuffer = new PagedByteBufferChain(chain);
            }
            this.mInputStream = mBuffer.getInputStream();
            this.mOutputStream = mBuffer.getOutputStream();

            this.mLength = length;
            this.mWriteCount = 0;
            this.mReadCount = 0;
            mConnection.registerMessageConsumer(this);
            this.mName = name;
            Log.d(TAG, "Create an InputScream " + mName);
        }

        @Override
        public int read() throws IOException {
            // Stops at mLength regardless of what the buffer holds, so bytes past that are never
            // returned.
            if (mReadCount < mLength) {
                mReadCount++;
                return mInputStream.read();
            }
            return -1;
        }

        @Override
        public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
            int r = -1;
            if (mReadCount < mLength) {
                // Clamps the request to the bytes left: with mLength 100, mReadCount 95 and
                // byteCount 10, at most 5 bytes are read. When nothing remains, -1 is returned
                // without touching the buffer.
                if (mReadCount + byteCount < mLength) {
                    r = mInputStream.read(buffer, byteOffset, byteCount);
                } else {
                    r = mInputStream.read(buffer, byteOffset, (int) (mLength - mReadCount));
                }
                mReadCount += r;
            }
            return r;
        }

        @Override
        public long skip(long byteCount) throws IOException {
            // Skips no further than the remaining length; for example, skip(50) with 10 bytes left
            // asks the buffer to skip at most 10.
            long skipped = mInputStream.skip(Math.min(byteCount, mLength - mReadCount));
            mReadCount = mReadCount + skipped;
            return skipped;
        }

        @Override
        public boolean markSupported() {
            // Marking is not offered, since mReadCount has no way to be rewound.
            return false;
        }

        @Override
        public int available() {
            // Counts bytes written but not yet read, clamped at zero; unlike read, it does not
            // consult the buffer.
            int available = (int) (mWriteCount - mReadCount);
            if (available < 0) {
                available = 0;
            }
            return available;
        }

        @Override
        public void close() throws IOException {
            // Locks on the buffer as onDataReceived does, so close never runs in the middle of a
            // write.
            synchronized (this.mBuffer) {
                this.mBuffer.close();
                Log.d(TAG,"InputScream " +  mName + " has been closed. ");
            }
        }

        @Override
        public int onDataReceived(byte[] buffer, int offset, int len) throws IOException, JSONException {
            synchronized (mBuffer) {
                int count = 0;
                try {
                    try {
                        if (mWriteCount + len < mLength) {
                            count = len;
                            mOutputStream.write(buffer, offset, len);
                        } else {
                            mConnection.removeMessageConsumer(this);
                            count = (int) (mLength - mWriteCount);
                            if (count > 0) {
                                mOutputStream.write(buffer, offset, count);
                            }
                            mOutputStream.flush();
                            Log.v(TAG, mName + " onDataReceived. final block");
                        }
                    } finally {
                        // count is set before each write, so it is added here even when that write
                        // throws.
                        mWriteCount += count;
                        Log.v(TAG, mName + " onDataReceived. mWriteCount=" + mWriteCount + ", count=" + count + ", mLength=" + mLength + ", len=" + len);
                    }
                } catch(Throwable t) {
                    Log.e(TAG, mName + " onDataReceived. mWriteCount=" + mWriteCount + ", count=" + count + ", mLength=" + mLength + ", len=" + len, t);
                    // Any failure closes the buffer and is rethrown to the connection as an
                    // IOException.
                    this.mBuffer.close();
                    if (t instanceof IOException) {
                        throw (IOException) t;
                    }
                    throw new IOException(t);
                }
                return count;
            }
        }

        /**
         * True once every expected byte has been written, including the final block.
         */
        public boolean isCompleted() {
            return mWriteCount == mLength;
        }
    }
}
