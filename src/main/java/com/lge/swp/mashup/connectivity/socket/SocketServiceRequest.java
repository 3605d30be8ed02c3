/*
 * Sends service requests over socket connections and turns each reply into a ResponseCallback
 * invocation on the manager's inbound thread. serviceRequest generates an id, returns it at once,
 * and on the outbound thread first offers the request to the manager's onRequest. Only when that
 * returns false is a connection opened and a "request" command sent, with a ResponseHandler as the
 * reply callback. ResponseHandler checks the status and compression fields. It posts either a
 * plain message or a ZippedResponseHandler, which reads and ungzips the body and parses it as JSON
 * where it looks like JSON. Cancellation is passed to the manager by id.
 */
package com.lge.swp.mashup.connectivity.socket;

import android.net.Uri;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.connectivity.util.Decompress;
import com.lge.swp.mashup.connectivity.util.ErrorResponse;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketServiceRequest implements IServiceRequest {
    private static final String TAG = "SocketServiceRequest";
    private static final String COMMAND_SERVICE_REQUEST = "request";
    /**
     * Passed to send with every request.
     */
    private static final boolean COMPRESS = false;

    private final SocketConnectionManager mConnectionManager;
    private final String mKey;

    SocketServiceRequest(final SocketConnectionManager connectionManager, final String key) {
        this.mConnectionManager = connectionManager;
        this.mKey = key;
    }

    @Override
    public String serviceRequest(final String url, final String method, final Object param, final ResponseCallback callback) throws IOException,
            JSONException {
        // Generated on the caller's thread, so the id can be returned before anything is sent and
        // used with cancel.
        final String id = this.mConnectionManager.generateId();
        final String urlDecoded = Uri.decode(url);

        this.mConnectionManager.postOutbound(new Runnable() {
            @Override
            public void run() {
                // When onRequest returns true, no connection is opened here.
                final boolean onRequest = SocketServiceRequest.this.mConnectionManager.onRequest(id, urlDecoded, method, param, callback);
                try {
                    if(!onRequest) {
                        final SocketConnection connection = SocketServiceRequest.this.mConnectionManager.open();
                        try {
                            connection.send(id, SocketServiceRequest.this.mKey, COMMAND_SERVICE_REQUEST, urlDecoded, method, param, COMPRESS,
                                    new ResponseHandler(SocketServiceRequest.this.mConnectionManager, callback));
                        } finally {
                            // Closed as soon as send returns or throws.
                            connection.close();
                        }
                    }
                } catch(final Exception e) {
                    Log.w(TAG, "Unexpected exception while sending service request ", e);
                    // Open or send failures are reported to the callback on the inbound thread,
                    // under the same id that was returned to the caller.
                    final JSONObject message = ErrorResponse.createErrorResponse(e);
                    new ResponseHandler(SocketServiceRequest.this.mConnectionManager, callback).sendResponse(id, message, false);
                }
            }
        });

        return id;
    }

    /**
     * Uses the id returned by serviceRequest.
     */
    @Override
    public boolean cancel(final String messageId) throws IOException, JSONException {
        return this.mConnectionManager.cancel(messageId);
    }

    @Override
    public void release() {
    }

    /**
     * Turns a raw socket reply into a single callback invocation on the inbound thread. It is its
     * own Runnable: sendResponse stores the values in the fields of a fresh copy, and run delivers
     * them, so the responses of a subscription do not overwrite each other.
     */
    static class ResponseHandler implements SocketConnection.SendResultCallback, Runnable {
        private final SocketConnectionManager mConnectionManager;
        private final ResponseCallback mCallback;

        /**
         * Set only on the copies made by sendResponse. The instance passed to send leaves them
         * unset.
         */
        private String mMessageId;
        private Object mMessage;
        private boolean mSubscribe;

        public ResponseHandler(final SocketConnectionManager connectionManager, final ResponseCallback callback) {
            this.mConnectionManager = connectionManager;
            this.mCallback = callback;
        }

        @Override
        public void onResponse(final SocketConnection connection, final String messageId, final JSONObject response, final boolean isSubscribe) {
            try {
                // A reply without a status field is reported as a 500 error.
                if(response.has("status")) {
                    final int responseCode = response.getInt("status");
                    if(responseCode == 200) {
                        final String paramCompress;
                        if(response.has("compress")) {
                            paramCompress = response.getString("compress");
                        } else {
                            // A missing compress field is treated the same as "none".
                            paramCompress = "none";
                        }

                        if("gzip".equals(paramCompress)) {
                            // Read as an int and widened to long.
                            final long contentLength = response.getInt("contentLength");
                            // The stream adapter is created here on the receiving thread. Reading
                            // and decompressing happen later on the inbound thread. If creating
                            // the adapter throws IOException, the catch below reports an error.
                            this.mConnectionManager.postInbound(new ZippedResponseHandler(connection, messageId, contentLength, isSubscribe, this.mCallback));
                        } else if("none".equals(paramCompress)) {
                            // The message may be any JSON value, and it is passed on unchanged.
                            final Object message = response.get("message");
                            this.sendResponse(messageId, message, isSubscribe);
                        } else {
                            final String errorMessage = "Unknown Compression algorithm: " + paramCompress;
                            Log.w(TAG, "406 " + errorMessage);
                            final JSONObject message = ErrorResponse.createErrorResponse(406, errorMessage);
                            this.sendResponse(messageId, message, isSubscribe);
                        }
                    } else if((responseCode == 500) && response.has("message")) {
                        final String errorMessage = response.getString("message");
                        Log.w(TAG, "500 Internal Server Error: " + errorMessage);
                        final JSONObject message = ErrorResponse.createErrorResponse(responseCode, errorMessage);
                        this.sendResponse(messageId, message, isSubscribe);
                    } else {
                        Log.w(TAG, "Unknown response code " + responseCode);
                        // For example, status 403 yields createErrorResponse(403).
                        final JSONObject message = ErrorResponse.createErrorResponse(responseCode);
                        this.sendResponse(messageId, message, isSubscribe);
                    }
                } else {
                    Log.w(TAG, "No response code " + response.toString());
                    final JSONObject message = ErrorResponse.createErrorResponse(500);
                    this.sendResponse(messageId, message, isSubscribe);
                }
            } catch(final Exception e) {
                // Includes a missing message or contentLength, or a non-string compress field.
                final JSONObject message = ErrorResponse.createErrorResponse(e);
                this.sendResponse(messageId, message, isSubscribe);
            }
        }

        private void sendResponse(final String messageId, final Object message, final boolean subscribe) {
            final ResponseHandler delivery = new ResponseHandler(this.mConnectionManager, this.mCallback);
            delivery.mMessageId = messageId;
            delivery.mMessage = message;
            delivery.mSubscribe = subscribe;
            this.mConnectionManager.postInbound(delivery);
        }

        @Override
        public void run() {
            // Meaningful only on the copies made by sendResponse, whose fields carry the reply.
            this.mCallback.onResponse(this.mMessageId, this.mMessage, this.mSubscribe);
        }
    }

    /**
     * Reads a gzip body of a known length from the connection and delivers the decoded text,
     * parsed where possible, to the callback.
     */
    static class ZippedResponseHandler implements Runnable {
        private final IOStreamAdapter mInputStream;
        private final String mMessageId;
        private final boolean mIsSubscribe;
        private final ResponseCallback mCallback;

        ZippedResponseHandler(final SocketConnection connection, final String messageId, final long length, final boolean isSubscribe,
                final ResponseCallback callback) throws IOException {
            Log.v(TAG, "GZipCompressed message " + messageId + ", length=" + length);
            this.mInputStream = new IOStreamAdapter(messageId, connection, length);

            this.mMessageId = messageId;
            this.mIsSubscribe = isSubscribe;
            this.mCallback = callback;
        }

        @Override
        public void run() {
            Object result;

            try {
                final String message = Decompress.decompress(this.mInputStream);
                Log.v(TAG, "UnGZipped for " + this.mMessageId + "=" + message);
                try {
                    // The format is chosen by the first and last characters. "[1,2]" becomes a
                    // JSONArray, "ok" stays a String, and "{x" also stays a String.
                    if(message.startsWith("{") && message.endsWith("}")) {
                        result = new JSONObject(message);
                    } else if(message.startsWith("[") && message.endsWith("]")) {
                        result = new JSONArray(message);
                    } else {
                        result = message;
                    }
                } catch(final JSONException e) {
                    final String errorMessage = "fail to convert to JSONObject (" + this.mMessageId + ") " + message;
                    Log.w(TAG, errorMessage, e);
                    result = ErrorResponse.createErrorResponse(406, errorMessage);
                }
            } catch(final IOException e) {
                final String errorMessage = "Unexpected IOException while ungzip (" + this.mMessageId + ")";
                Log.w(TAG, errorMessage, e);
                result = ErrorResponse.createErrorResponse(406, errorMessage);
            }

            // send response
            try {
                // Exceptions from the callback are logged so they do not escape the inbound
                // thread's runnable.
                this.mCallback.onResponse(this.mMessageId, result, this.mIsSubscribe);
            } catch(final Throwable t) {
                Log.w(TAG, "unexpected exception while invoking callback", t);
            }
        }
    }
}
