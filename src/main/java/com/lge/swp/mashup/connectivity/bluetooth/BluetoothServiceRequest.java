/*
 * Sends service requests to a Bluetooth peer and reports each answer to a ResponseCallback keyed
 * by a message id. serviceRequest generates the id, posts the work to the connection manager and
 * returns the id at once. The posted work first offers the request to the manager's onRequest, and
 * sends a "request" command over a fresh connection only when that returns false. ResponseHandler
 * turns the peer's status into a callback value, handing gzip bodies to a separate thread that
 * reads, decompresses and parses them.
 */
package com.lge.swp.mashup.connectivity.bluetooth;

import android.net.Uri;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.connectivity.util.Decompress;
import com.lge.swp.mashup.connectivity.util.ErrorResponse;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothServiceRequest implements IServiceRequest {

  private static final String TAG = "SocketServiceRequest";
  private static final boolean COMPRESS = false;
  private static final String COMMAND_SERVICE_REQUEST = "request";

private final BluetoothConnectionManager mConnectionManager;

BluetoothServiceRequest(BluetoothConnectionManager connectionManager) {
mConnectionManager = connectionManager;
}

@Override
public void release() {
}

@Override
public String serviceRequest(final String url, final String method, final Object param,
      final ResponseCallback callback) throws IOException, JSONException {

	// The id is created before posting, so it can be returned right away and later passed to
	// cancel; callbacks receive the same id.
	final String id = mConnectionManager.generateId();
	
	final String urlDecoded = Uri.decode(url);
	
	mConnectionManager.postRunnable(new Runnable() {

		@Override
		public void run() {
		
		      // A true result from onRequest skips sending; only false opens a connection here.
		      boolean onRequest = mConnectionManager.onRequest(id, urlDecoded, method, param, callback);
		      try {
		      	if (onRequest == false) {
					BluetoothConnection connection = mConnectionManager.open();
					try {		
						// send the service request
						connection.send(id, COMMAND_SERVICE_REQUEST,
									urlDecoded, method, param, COMPRESS, new ResponseHandler(callback));
		
						} finally {
							connection.close();
						}
					}
		     } catch (Exception e) {
		        // Errors while opening or sending are reported through the callback on this
		        // thread, with isSubscribe false.
		        Log.w(TAG, "Unexpected exception while sending service request ", e);
		        JSONObject message = ErrorResponse.createErrorResponse(e);
		        callback.onResponse(id, message, false);
		      }
		}
	});

	return id;
}

@Override
public boolean cancel(String messageId) throws IOException, JSONException {
	// Cancellation is delegated to the manager, and its result is returned as is.
	return mConnectionManager.cancel(messageId);
}

  /**
   * Maps a peer response to what the ResponseCallback receives: on 200, the message field, or the
   * decompressed body for gzip. Otherwise it passes an ErrorResponse, using 406 for an unknown
   * compress value and 500 when status is missing.
   */
  static class ResponseHandler implements BluetoothConnection.SendResultCallback {

    private final ResponseCallback mCallback;

    public ResponseHandler(ResponseCallback callback) {
      mCallback = callback;
    }

    @Override
    public void onResponse(BluetoothConnection connection, String messageId, JSONObject response, boolean isSubscribe) {
      try {
        if (response.has("status")) {
          int responseCode = response.getInt("status");
          if (responseCode == 200) {
            String paramCompress;
            // A missing compress field counts as "none", so plain responses need not state it.
            if (response.has("compress")) {
              paramCompress = response.getString("compress");
            } else {
              paramCompress = "none";
            }

            if ("gzip".equals(paramCompress)) {
              // contentLength must fit an int; it is the number of compressed bytes to read after
              // this response.
              long contentLength = response.getInt("contentLength");
              // Process in another thread
              new ZippedResponseProcessThread(connection, messageId, contentLength, isSubscribe, mCallback).start();
            } else if ("none".equals(paramCompress)) {
              Object message = response.get("message");
              mCallback.onResponse(messageId, message, isSubscribe);
            } else {
              String errorMessage = "Unknown Compression algorithm: " + paramCompress;
              Log.w(TAG, "406 " + errorMessage);
              JSONObject message = ErrorResponse.createErrorResponse(406, errorMessage);
              mCallback.onResponse(messageId, message, isSubscribe);
            }

          } else if (responseCode == 500 && response.has("message")) {

            // A 500 carrying a message keeps that text in the error; a 500 without one falls to
            // the generic branch below.
            String errorMessage = response.getString("message");
            Log.w(TAG, "500 Internal Server Error: " + errorMessage);

            JSONObject message = ErrorResponse.createErrorResponse(responseCode, errorMessage);
            mCallback.onResponse(messageId, message, isSubscribe);

          } else {
            Log.w(TAG, "Unknown response code " + responseCode);
            JSONObject message = ErrorResponse.createErrorResponse(responseCode);
            mCallback.onResponse(messageId, message, isSubscribe);
          }
        } else {
          Log.w(TAG, "No response code " + response.toString());
          JSONObject message = ErrorResponse.createErrorResponse(500);
          mCallback.onResponse(messageId, message, isSubscribe);
        }

      } catch (Exception e) {
        // JSON errors, e.g. a 200 without a message field, are turned into an error response
        // rather than thrown to the connection.
        JSONObject message = ErrorResponse.createErrorResponse(e);
        mCallback.onResponse(messageId, message, isSubscribe);
      }

    }
  }

  /**
   * Reads a gzip body of known length from the connection, decompresses it away from the response
   * thread, and passes the result to the callback once.
   */
  static class ZippedResponseProcessThread extends Thread {
    private final IOStreamAdapter mInputStream;
    private final String mMessageId;
    private final boolean mIsSubscribe;
    private final ResponseCallback mCallback;

    ZippedResponseProcessThread(BluetoothConnection connection, String messageId, long length, boolean isSubscribe,
        ResponseCallback callback) throws IOException {
      Log.v(TAG, "GZipCompressed message " + messageId + ", length=" + length);
      // Built in the constructor, on the thread running onResponse, so the adapter is registered
      // as a consumer before start is called.
      mInputStream = new IOStreamAdapter(messageId, connection, length);
      mMessageId = messageId;
      mIsSubscribe = isSubscribe;
      mCallback = callback;
    }

    public void run() {
      Object o;
      try {
        // un-gzip
        String message = Decompress.decompress(mInputStream);
        Log.v(TAG, "UnGZipped for " + mMessageId + "=" + message);
        try {
          // The text is classified by its brackets: "{...}" gives a JSONObject, "[...]" a
          // JSONArray, and anything else, such as "ok", stays a String; bracketed text that fails
          // to parse becomes a 406 error.
          if (message.startsWith("{") && message.endsWith("}")) {
            o = new JSONObject(message);
          } else if (message.startsWith("[") && message.endsWith("]")) {
            o = new JSONArray(message);
          } else {
            o = message;
          }
        } catch (JSONException e) {
          String errorMessage = "fail to convert to JSONObject (" + mMessageId + ") " + message;
          Log.w(TAG, errorMessage, e);
          o = ErrorResponse.createErrorResponse(406, errorMessage);
        }
      } catch (IOException e) {
        String errorMessage = "Unexpected IOException while ungzip (" + mMessageId + ")";
        Log.w(TAG, errorMessage, e);
        // Decompression failures are reported as 406 as well.
        o = ErrorResponse.createErrorResponse(406, errorMessage);
      }
      try {
        // Throwables from the callback are caught and logged here.
        mCallback.onResponse(mMessageId, o, mIsSubscribe);
      } catch (Throwable t) {
        Log.w(TAG, "unexpected exception while invoking callback", t);
      }
    }

  }

}
