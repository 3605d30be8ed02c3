/*
 * Prefetches two service responses, the locale setting and the time-zone preference, when a
 * connection comes up. Later identical requests are then answered from memory instead of being
 * sent. The constructor registers the object for connection events. onConnected sends both
 * requests on a new thread and only then installs itself as a request interceptor. onDisconnected
 * removes the interceptor and empties the cache. Responses are keyed by url, then method, then the
 * parameter's string form, all under the lock on mCache, because response callbacks write while
 * onRequest reads.
 */
package com.lge.swp.mashup.container.internal;

import android.util.Log;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.util.Util;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCache implements IServiceRequest.RequestInterceptor, IConnectionManager.ConnectionStatusListener {
    private static final String TAG = "ServiceCache";
    private static final String METHOD_GET_SYSTEM_SETTING_VALUES = "getSystemSettingValues";
    private static final String URL_SETTING_SERVICE = "luna://com.webos.settingsservice";
    private static final String KEY_LOCALE = "{\"key\": \"locale\"}";
    private static final String EMPTY_PARAM = "{}";
    private static final String METHOD_GET_PREFERENCE_VALUES = "getPreferenceValues";
    private static final String URL_SYSTEM_SERVICE = "luna://com.palm.systemservice";
    /**
     * The %s is filled with Util.getLocaleString() when the time-zone request is sent.
     */
    private static final String KEY_TIMEZONE = "{\"key\": \"timeZone\",\"locale\":\"%s\"}";
    private final IConnectionManager mConnectionManager;
    /**
     * Nested as url, then method, then param.toString(), then response. A null param is stored and
     * looked up as "{}".
     */
    private final HashMap<String, HashMap<String, HashMap<Object, Object>>> mCache;


    public ServiceCache(IConnectionManager connectionManager) {
        this.mConnectionManager = connectionManager;
        this.mCache = new HashMap<String, HashMap<String, HashMap<Object, Object>>>();
        connectionManager.addConnectionStatusListener(this);
    }

    /**
     * Detaches from connection events and drops every cached response.
     */
    public void shutdown() {
        mConnectionManager.removeConnectionStatusListener(this);
        synchronized (mCache) {
            mCache.clear();
        }
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void onConnected(final IConnectionManager from) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IServiceRequest request = from.getServiceRequest("com.lge.swp.mashup");
                try {
                    serviceRequest(request, URL_SETTING_SERVICE, METHOD_GET_SYSTEM_SETTING_VALUES, KEY_LOCALE);
                    serviceRequest(request, URL_SYSTEM_SERVICE, METHOD_GET_PREFERENCE_VALUES, String.format(KEY_TIMEZONE, Util.getLocaleString()));
                } finally {
                    // The request object is released even if sending throws.
                    request.release();
                }
                // The interceptor is added only after both requests have been sent. Until their
                // responses arrive and fill the cache, onRequest misses and lets matching requests
                // through.
                from.addRequestInterceptor(ServiceCache.this);
            }
        }).start();
    }

    @Override
    public void onDisconnected(IConnectionManager from) {
        from.removeRequestInterceptor(ServiceCache.this);
        synchronized (mCache) {
            mCache.clear();
        }
    }

    @Override
    public boolean onRequest(final String id, final String url, String method, Object param, final IServiceRequest.ResponseCallback callback) {
        synchronized (mCache) {
            HashMap<String, HashMap<Object, Object>> methodCache = mCache.get(url);
            if (methodCache != null) {
                HashMap<Object, Object> paramCache = methodCache.get(method);
                if (paramCache != null) {
                    final Object result = paramCache.get(param != null ? param.toString() : EMPTY_PARAM);
                    if (result != null) {
                        Log.d(TAG, "the request " + url + "/" + method + " '" + param + "' has been intercepted by ServiceCache");
                        // The cached answer is posted rather than delivered inline, so the
                        // callback runs after true has been returned here.
                        mConnectionManager.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(id, result, false);
                            }
                        }, true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCancel(String id) {
        // Always false, since nothing here is left pending to cancel.
        return false;
    }

    /**
     * Creates any missing map levels on demand. A later response for the same url, method and
     * param replaces the earlier one.
     */
    private void putIntoCache(String url, String method, Object param, Object response) {
        synchronized (mCache) {
            HashMap<String, HashMap<Object, Object>> methodCache = mCache.get(url);
            if (methodCache == null) {
                methodCache = new HashMap<String, HashMap<Object, Object>>();
                mCache.put(url, methodCache);
            }
            HashMap<Object, Object> paramCache = methodCache.get(method);
            if (paramCache == null) {
                paramCache = new HashMap<Object, Object>();
                methodCache.put(method, paramCache);
            }
            paramCache.put(param != null ? param.toString() : EMPTY_PARAM, response);
        }
    }

    /**
     * Parses params into the JSONObject that is both sent and used in the cache key, so the key is
     * that object's toString form. A JSON or I/O failure is logged, and that entry is never
     * cached.
     */
    private void serviceRequest(IServiceRequest request, final String url, final String method, String params) {
        try {
            final JSONObject param = new JSONObject(params);
            request.serviceRequest(url, method, param, new IServiceRequest.ResponseCallback() {
                @Override
                public void onResponse(String messageId, Object response, boolean isSubscribe) {
                    putIntoCache(url, method, param, response);
                }
            });
        } catch (JSONException | IOException e) {
            Log.w(TAG, "fail to invoke " + url + "/" + method + " '" + params + "'", e);
        }
    }
}
