/*
 * Loads single resources and file archives over socket connections from SocketConnectionManager,
 * either blocking or through a ResourceCallback. Each request is posted to the manager's outbound
 * thread, which opens a connection, sends a "get" or "collect" command tagged with this loader's
 * key, and on reply wraps the streamed body in an IOStreamAdapter. Replies reach the callback
 * through sendReady on the inbound thread. Failures before or during sending, and cache hits, call
 * the callback directly on the outbound thread. For "get", a cache entry is checked first. A
 * timestamp of -1 is served from the cache without asking the server. Otherwise the timestamp is
 * sent as ifModifiedSince: a 304 reply reuses the cached stream, and a 200 reply carrying
 * lastModified is written through to the cache.
 */
package com.lge.swp.mashup.connectivity.socket;

import android.net.Uri;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.connectivity.cache.DummyCache;
import com.lge.swp.mashup.connectivity.cache.ICache;
import com.lge.swp.mashup.connectivity.util.ErrorResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketResourceLoader implements IResourceLoader {
    private static final String TAG = "SocketResourceLoader";
    public static final String COMMAND_GET = "get";
    public static final String PARAM_GET_IF_MODIFIED = "ifModifiedSince";
    public static final String COMMAND_COLLECT = "collect";
    public static final String PARAM_BASE_PATH = "basePath";
    public static final String PARAM_FILES = "files";
    private final SocketConnectionManager mConnectionManager;
    /**
     * Sent as the key argument of every command this loader issues.
     */
    private final String mKey;

    /**
     * Package-private, so instances are created only by code in this package with a shared
     * connection manager.
     */
    SocketResourceLoader(final SocketConnectionManager connectionManager, final String key) {
        this.mConnectionManager = connectionManager;
        this.mKey = key;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getResource(final String uri) throws IOException, JSONException {
        // A null cache makes executeGetResource fall back to DummyCache.sInstance.
        return this.getResource(uri, (ICache) null);
    }

    @Override
    public InputStream getResource(final String uri, final ICache cache) throws IOException, JSONException {
        // Blocking form of the callback variant below. The queue hands the callback's stream to
        // this thread, so the call returns only after the callback has run.
        final BlockingQueue<InputStream[]> mExchanger = new LinkedBlockingQueue<>();
        // Set when the waiting thread gives up, so that a stream arriving afterwards is closed
        // instead of left open.
        final AtomicBoolean abandoned = new AtomicBoolean();
        InputStream returnStream = null;
        this.getResource(uri, cache, new ResourceCallback() {
            @Override
            public void onReady(final JSONObject message, final InputStream is) {
                // The stream goes into a one-element array because a LinkedBlockingQueue rejects
                // null elements, and error replies deliver a null stream.
                mExchanger.offer(new InputStream[] {is});
                // The offer comes before this check, and the waiting side sets the flag before it
                // polls. So at least one of the two sides finds a late stream still in the queue
                // and closes it.
                if(abandoned.get()) {
                    closeQuietly(mExchanger.poll());
                }
            }
        });

        try {
            // This thread waits for the callback's stream. If interrupted, the error is logged,
            // any stream delivered later is closed, and null is returned, the same as a failed load.
            returnStream = mExchanger.take()[0];
        } catch(final InterruptedException e) {
            Log.e(TAG, "Interrupted", e);
            abandoned.set(true);
            closeQuietly(mExchanger.poll());
        }

        return returnStream;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getResource(final String uri, final ResourceCallback callback) throws IOException, JSONException {
        this.getResource(uri, null, callback);
    }

    @Override
    public void getResource(final String uri, final ICache cache, final ResourceCallback callback) throws IOException, JSONException {
        // The URI is percent-decoded once here. The decoded form is both the cache key and the
        // path sent to the server.
        final String uriDecoded = Uri.decode(uri);

        Log.v(TAG, "getResource " + uriDecoded);
        // Returns at once. Lookup, sending and delivery all happen later on the manager's threads.
        this.mConnectionManager.postOutbound(new Runnable() {
            @Override
            public void run() {
                SocketResourceLoader.this.executeGetResource(uriDecoded, cache, callback);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getArchive(final String basePath, final String[] files) throws IOException, JSONException {
        // Same hand-off as the blocking getResource: wait on the queue for the callback's stream,
        // and on interrupt close any late stream and return null.
        final BlockingQueue<InputStream[]> mExchanger = new LinkedBlockingQueue<>();
        final AtomicBoolean abandoned = new AtomicBoolean();
        InputStream returnStream = null;

        this.getArchive(basePath, files, new ResourceCallback() {
            @Override
            public void onReady(final JSONObject message, final InputStream is) {
                mExchanger.offer(new InputStream[] {is});
                if(abandoned.get()) {
                    closeQuietly(mExchanger.poll());
                }
            }
        });

        try {
            returnStream = mExchanger.take()[0];
        } catch(final InterruptedException e) {
            Log.e(TAG, "Interrupted", e);
            abandoned.set(true);
            closeQuietly(mExchanger.poll());
        }

        return returnStream;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getArchive(final String basePath, final String[] files, final ResourceCallback callback) throws IOException, JSONException {
        // The array is converted on the caller's thread, so a null files array throws
        // NullPointerException here rather than on the outbound thread.
        final JSONArray fileArray = this.toJSONArray(files);

        this.mConnectionManager.postOutbound(new Runnable() {
            @Override
            public void run() {
                SocketResourceLoader.this.executeGetArchive(basePath, fileArray, callback);
            }
        });
    }

    /**
     * Accepts a null holder (an empty poll) or a null stream. A failed close is only logged.
     */
    private static void closeQuietly(final InputStream[] holder) {
        if(holder != null && holder[0] != null) {
            try {
                holder[0].close();
            } catch(final IOException e) {
                Log.w(TAG, "close failed", e);
            }
        }
    }

    private JSONArray toJSONArray(final String[] files) {
        final JSONArray result = new JSONArray();
        for(final String f : files) {
            result.put(f);
        }

        return result;
    }

    /**
     * Executes getResource operation
     * The execution is done in outbound thread
     *
     * @param urlDecoded
     * @param currentCache
     * @param callback
     */
    private void executeGetResource(final String urlDecoded, final ICache currentCache, final ResourceCallback callback) {
        final ICache cache;
        JSONObject response;
        // Substituting the dummy cache lets the rest of the method use the cache without null
        // checks.
        if(currentCache == null) {
            cache = DummyCache.sInstance;
        } else {
            cache = currentCache;
        }

        try {
            final ICache.ICacheEntry entry = cache.getCacheEntry(urlDecoded);
            // With no entry, 0 is sent as ifModifiedSince. With an entry stamped 1000, 1000 is
            // sent and a 304 reply serves the cached stream.
            long timestamp = entry == null ? 0L : entry.getTimestamp();
            if(timestamp == -1L) {
                Log.v(TAG, "found " + urlDecoded + " from " + entry.getCacheName());
                final InputStream is = entry.getInputStream();
                final JSONObject cachedResponse = new JSONObject();
                cachedResponse.put("status", 200);

                // Called directly on the outbound thread, not through sendReady.
                callback.onReady(cachedResponse, is);
            } else {
                // A connection is opened per request. The finally block closes it as soon as send
                // returns or throws.
                final SocketConnection connection = this.mConnectionManager.open();
                try {
                    final JSONObject param = new JSONObject();
                    param.put(PARAM_GET_IF_MODIFIED, timestamp);
                    final ICache finalCache = cache;
                    connection.send(this.mConnectionManager.generateId(), this.mKey, COMMAND_GET, urlDecoded, null, param, new SocketConnection.SendResultCallback() {
                        @Override
                        public void onResponse(final SocketConnection connection, final String messageId, JSONObject response, final boolean isSubscribe) {
                            InputStream is = null;
                            try {
                                // A missing status field throws here and is turned into an error
                                // response by the catch below.
                                final int responseCode = response.getInt("status");
                                if(responseCode == 200) {
                                    // Read as an int and widened to long.
                                    final long contentsLength = response.getInt("contentLength");

                                    OutputStream chain = null;
                                    // The body is written to the cache only when the reply carries
                                    // lastModified. Otherwise chain stays null and the adapter
                                    // gets no cache stream.
                                    if(response.has("lastModified")) {
                                        final long lastModified = response.getLong("lastModified");
                                        // An existing entry is asked for an update stream first.
                                        // If there is none, or the entry returns null, a new entry
                                        // is put.
                                        if(entry != null) {
                                            chain = entry.update(lastModified, contentsLength);
                                        }

                                        if(chain == null) {
                                            Log.v(TAG, "put " + urlDecoded + " into cache");
                                            chain = finalCache.put(urlDecoded, lastModified, contentsLength);
                                        } else {
                                            Log.v(TAG, "update " + urlDecoded + " into " + entry.getCacheName());
                                        }
                                    }
                                    is = new IOStreamAdapter(urlDecoded, connection, contentsLength, chain);
                                } else if(responseCode == 304) {
                                    // A 304 with no entry can follow a request sent with timestamp
                                    // 0. The cache is then asked for the URI directly, which may
                                    // still return null.
                                    if(entry != null) {
                                        Log.v(TAG, "found unmodified. load " + urlDecoded + " from the cache " + entry.getCacheName());
                                        is = entry.getInputStream();
                                    } else {
                                        Log.w(TAG, "Cache Entry is null. trying to find from the cache again.");
                                        is = finalCache.get(urlDecoded);
                                    }
                                } else if(responseCode == 404) {
                                    Log.w(TAG, "unable to find the resource " + urlDecoded);
                                    // The reply is replaced by an error object and the stream
                                    // stays null.
                                    response = ErrorResponse.createErrorResponse(404);
                                } else {
                                    Log.w(TAG, "Unknown response code " + responseCode);
                                    response = ErrorResponse.createErrorResponse(500);
                                }
                            } catch(final Exception e) {
                                // Any failure while reading the reply or creating the stream
                                // becomes an error response. The callback is still invoked below.
                                response = ErrorResponse.createErrorResponse(e);
                            }

                            // Every reply path ends here, so the callback runs on the inbound
                            // thread.
                            SocketResourceLoader.this.sendReady(response, is, callback);
                        }
                    });
                } finally {
                    connection.close();
                }
            }
        } catch(final Exception e) {
            // Failures in the cache lookup, opening the connection or sending are reported
            // directly on the outbound thread as a client error with a null stream.
            Log.w(TAG, "Unknown Expected Exception ", e);
            response = ErrorResponse.createClientErrorResponse(e);
            callback.onReady(response, null);
        }
    }

    /**
     * Archive requests bypass the cache entirely.
     */
    private void executeGetArchive(final String basePath, final JSONArray fileArray, final ResourceCallback callback) {
        try {
            final SocketConnection connection = this.mConnectionManager.open();
            try {
                final JSONObject param = new JSONObject();
                param.put(PARAM_BASE_PATH, basePath);
                param.put(PARAM_FILES, fileArray);
                // 60 * 1000 = 60000, sent along with the base path and the file list.
                param.put("__mashup_timeout", 60 * 1000);

                connection.send(this.mConnectionManager.generateId(), this.mKey, COMMAND_COLLECT, null, null, param, new SocketConnection.SendResultCallback() {
                    @Override
                    public void onResponse(final SocketConnection connection, final String messageId, final JSONObject response,
                            final boolean isSubscribe) {
                        InputStream is = null;
                        // Copied into a local variable because the parameter is final and may be
                        // replaced by an error object.
                        JSONObject _response = response;
                        try {
                            final int responseCode = _response.getInt("status");
                            if(responseCode == 200) {
                                final long contentsLength = _response.getInt("contentLength");
                                is = new IOStreamAdapter(basePath, connection, contentsLength);
                            } else {
                                Log.w(TAG, "Unknown response code " + responseCode);
                                // A non-200 status keeps its own code in the error. getResource
                                // maps unknown codes to 500.
                                _response = ErrorResponse.createErrorResponse(responseCode);
                            }
                        } catch(final Exception e) {
                            _response = ErrorResponse.createErrorResponse(e);
                        }

                        SocketResourceLoader.this.sendReady(_response, is, callback);
                    }
                });
            } finally {
                connection.close();
            }
        } catch(final Exception e) {
            // Reported directly on the outbound thread, as in executeGetResource.
            final JSONObject response = ErrorResponse.createClientErrorResponse(e);
            callback.onReady(response, null);
        }
    }

    /**
     * Exceptions thrown by the callback are logged so they do not escape into the inbound thread's
     * runnable.
     */
    private void sendReady(final JSONObject response, final InputStream is, final ResourceCallback callback) {
        this.mConnectionManager.postInbound(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onReady(response, is);
                } catch(final Throwable t) {
                    Log.w(TAG, "unexpected exception while invoking callback", t);
                }
            }
        });
    }

}
