/*
 * Sends a service request to the peer over Wi-Fi Direct and reports the reply through
 * ResponseCallback. serviceRequest picks an id, returns it at once and posts the work. On the
 * worker, the connection manager's onRequest gets the first chance, and a connection is opened and
 * a "request" command sent only when it returns false. cancel passes an id back to the manager.
 */
package com.lge.swp.mashup.connectivity.wifid;

import android.util.Log;

import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.connectivity.util.ErrorResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiDirectServiceRequest implements IServiceRequest {
    public static final String COMMAND_SERVICE_REQUEST = "request";
    private static final String TAG = "WifiDirectServiceRequest";
    private final WifiDirectConnectionManager mConnectionManager;

    WifiDirectServiceRequest(WifiDirectConnectionManager connectionManager) {
        this.mConnectionManager = connectionManager;
    }

    @Override
    public String serviceRequest(String url, String method, Object param, final ResponseCallback callback) throws IOException, JSONException {
        // The id is generated before posting and returned right away, so the caller can pass it to
        // cancel before any reply arrives.
        final String id = mConnectionManager.generateId();

        final String urlDecoded = URLDecoder.decode(url, "UTF-8");
        mConnectionManager.postRunnable(new Runnable() {
            @Override
            public void run() {
                // When onRequest returns true, nothing is sent from here.
                boolean onRequest = mConnectionManager.onRequest(id, urlDecoded, method, param, callback);
                try {
                    if(!onRequest) {
                        WifiDirectConnection connection = mConnectionManager.open();
                        try {
                            connection.send(id, COMMAND_SERVICE_REQUEST, urlDecoded, method, param, new WifiDirectConnection.SendResultCallback() {
                                @Override
                                public void onResponse(String id, JSONObject response, boolean subscribe) {
                                    Log.d(TAG, "onResponse " + response.toString());

                                    Object message = null;
                                    try {
                                        // A 200 reply yields its message field, another status
                                        // becomes an error built from that code, and a missing
                                        // status becomes 500. A parse failure becomes an error
                                        // built from the exception. The finally block means the
                                        // callback runs for each reply in every case.
                                        if(response.has("status")) {
                                            int responseCode = response.getInt("status");
                                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                                message = response.get("message");
                                            } else {
                                                Log.w(TAG, "Unknown response code " + responseCode);
                                                message = ErrorResponse.createErrorResponse(responseCode);
                                            }
                                        } else {
                                            Log.w(TAG, "No response code " + response.toString());
                                            message = ErrorResponse.createErrorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);
                                        }
                                    } catch (Exception e) {
                                        message = ErrorResponse.createErrorResponse(e);
                                    } finally {
                                        callback.onResponse(id, message, subscribe);
                                    }
                                }
                            });
                        } finally {
                            connection.close();
                        }
                    }
                } catch (Exception e) {
                    // Failures opening the connection or sending land here and are reported under
                    // the same id with subscribe false.
                    JSONObject message = ErrorResponse.createErrorResponse(e);
                    callback.onResponse(id, message, false);
                }
            }
        });
        return id;
    }

    @Override
    public boolean cancel(String id) throws IOException, JSONException {
        // Delegates by id and returns the manager's result unchanged.
        return mConnectionManager.cancel(id);
    }

    @Override
    public void release() {
    }
}
