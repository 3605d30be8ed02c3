/*
 * Bound service that exposes the connection manager to other processes through the
 * ILunaServiceRequest binder. onCreate fetches the WebOSConnectionManager instance, every binder
 * call goes through it, and onDestroy shuts it down. serviceRequest turns the params string into
 * JSON, sends it, and forwards each response to the caller's ILunaServiceResponse as a string,
 * while send and parse failures reach the caller as RemoteException.
 */
package com.lge.swp.mashup.container.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.container.WebOSConnectionManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebOSServiceRequest extends Service {
    private static final String TAG = "WebOSServiceRequest";

    /**
     * Null until onCreate runs; the binder methods rely on it being set.
     */
    IConnectionManager mConnectionManager;

    private final ILunaServiceRequest.Stub mBinder = new ILunaServiceRequest.Stub() {
        @Override
        public boolean isConnected() throws RemoteException {
            return mConnectionManager.isConnected();
        }

        // Params starting with "{" become a JSONObject and those starting with "[" a JSONArray;
        // null, empty or any other text is sent as a null parameter. Example: "[1,2]" becomes a
        // two-element JSONArray, while "abc" becomes null.
        @Override
        public String serviceRequest(String url, String method, final String params,
                final ILunaServiceResponse callback) throws RemoteException {
            Log.d(TAG, "serviceRequest(" + url + ", " + method + ", " + params + ")");
            // Checked before getServiceRequest, so a disconnected call throws without creating a
            // request.
            if (!isConnected()) {
                Log.w(TAG, "Connection is not available");
                throw new RemoteException("Connection is not available");
            }

            // Obtained per call and released in the finally block once serviceRequest returns or
            // throws.
            IServiceRequest req = mConnectionManager.getServiceRequest(TAG);
            Object mObjectParam = null;

            try {

                if ((params != null) && (params.length() > 0)) {
                    if (params.startsWith("{"))
                        mObjectParam = new JSONObject(params);
                    else if (params.startsWith("["))
                        mObjectParam = new JSONArray(params);
                }

                // The value returned here is passed straight back to the binder caller.
                return req.serviceRequest(url, method, mObjectParam,
                        new IServiceRequest.ResponseCallback() {

                            @Override
                            public void onResponse(String msgId, Object msgObj, boolean success) {
                                // Any exception, including one from a null msgObj or a failing
                                // remote callback, is logged here and not rethrown to the
                                // connection manager.
                                try {
                                    String msg = msgObj.toString();
                                    Log.d(TAG, "onResponse(" + msgId + ", " + msg + ", " + success
                                            + ")");
                                    callback.onResponse(msgId, msg, success);
                                } catch (Exception e) {
                                    Log.e(TAG, "fail to send response", e);
                                }
                            }

                        });
            } catch (IOException e) {
                // IOException and JSONException, from sending or from parsing params, are
                // rewrapped as RemoteException carrying the original message.
                Log.w(TAG, "Unexpected IOException while sending a request.", e);
                throw new RemoteException("Unexpected IOException while sending a request. message = " + e.getMessage());
            } catch (JSONException e) {
                Log.w(TAG, "Unexpected JSONException while sending a request.", e);
                throw new RemoteException("Unexpected JSONException while sending a request. message = " + e.getMessage());
            } finally {
                req.release();
            }

        }

        // Uses the same connection check as serviceRequest; messageId, null included, is passed
        // unchanged to the connection manager.
        @Override
        public void cancel(String messageId) throws RemoteException {
            Log.d(TAG, "cancel(" + messageId+ ")");
            if (!isConnected()) {
                Log.w(TAG, "Connection is not available");
                throw new RemoteException("Connection is not available");
            }

            try {
                mConnectionManager.cancel(messageId);
            } catch (IOException e) {
                throw new RemoteException("Unexpected IOException while canceling the request("
                        +messageId+"). message = "+e.getMessage());
            } catch (JSONException e) {
                throw new RemoteException("Unexpected JSONException while canceling the request("
                        +messageId+"). message = "+e.getMessage());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mConnectionManager = WebOSConnectionManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Shuts down the connection manager obtained in onCreate before the framework teardown in
        // super.onDestroy.
        mConnectionManager.shutdown();
        super.onDestroy();
    }
}
