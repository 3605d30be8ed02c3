/*
 * Bridges script calls from a web page to a connection manager's service requests and keeps a set
 * of message ids that are open subscriptions, so they can be cancelled together. call looks up the
 * IServiceRequest for the app key last given to setAppKey, parses the param JSON, sends the
 * request with the shared response callback and records the id when the request subscribes or
 * watches. cancel asks the connection manager to cancel an id and drops it from the set. clear
 * cancels every recorded id, and release runs clear before dropping the app key and callback.
 */
package com.lge.swp.mashup.container.proxy;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IServiceRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LunaServiceProxy {
	private static String TAG = LunaServiceProxy.class.getSimpleName();
	
	private IConnectionManager mConnectionManager;
	
	private IServiceRequest.ResponseCallback mResponseCallback;
	
	private String mAppKey;
	
	/**
	 * Holds ids of subscribing requests not yet cancelled; it is synchronized because script
	 * bridge methods run off the UI thread and may overlap.
	 */
	private Set<String> mSubscribing = Collections.synchronizedSet(new HashSet<String>());
	
	public LunaServiceProxy(IConnectionManager connectionManager, IServiceRequest.ResponseCallback responseCallback) {
		mConnectionManager = connectionManager;
		mResponseCallback = responseCallback;
	}
	
	public void release() {
		clear();
		mAppKey = null;
		mResponseCallback = null;
	}
	
	public void setAppKey(String appKey) {
		mAppKey = appKey;
	}

	@JavascriptInterface
	public void clear() {
		// Takes a copy before clearing so the loop does not walk the set while cancel removes
		// entries from it.
		String[] messageIds = mSubscribing.toArray(new String[mSubscribing.size()]);
		Log.v(TAG, "Cancel " + messageIds.length + " subscriptions");
		mSubscribing.clear();
		for(String messageId : messageIds) {
			cancel(messageId);
		}
	}

	@JavascriptInterface
	public String call(String service, String method, String param) {
		Log.d(TAG, "call service:" + service + " method:" + method + " param:" + param);
		IServiceRequest serviceRequest = mConnectionManager.getServiceRequest(mAppKey);
		try {
			JSONObject paramJson = new JSONObject(param);
			String messageId = serviceRequest.serviceRequest(service, method, paramJson, mResponseCallback);
			
			if( paramJson.optBoolean("subscribe") || paramJson.optBoolean("watch") ||
					    ("palm://com.palm.db".equals(service) || "luna://com.palm.db".equals(service))
					    && "watch".equals(method)
			  ) {
				mSubscribing.add(messageId);
			}
			return messageId;
		} catch (IOException e) {
			Log.w(TAG, "IOException while make call service:" + service + " method:" + method + " param:" + param, e);
		} catch (JSONException e) {
			Log.w(TAG, "JSONException while make call service:" + service + " method:" + method + " param:" + param, e);
		}
		// Script gets null when sending fails or when param is not valid JSON; for "abc" the
		// JSONException is thrown before any request is sent.
		return null;
	}

	@JavascriptInterface
	public void cancel(String messageId) {
		try {
			// With no connection manager nothing happens, and the id stays in the set.
			if(mConnectionManager != null) {
				try {
					mConnectionManager.cancel(messageId);
				} finally {
					// In finally, so the id leaves the set even when the cancel call throws.
					mSubscribing.remove(messageId);
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "IOException while canceling the message " + messageId, e);
		} catch (JSONException e) {
			Log.w(TAG, "JSONException while canceling the message " + messageId, e);
		}
	}
}
