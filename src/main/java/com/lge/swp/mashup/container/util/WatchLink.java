/*
 * Keeps one process-wide link to the watch manager client, activated on creation and again from
 * getInstance whenever it is no longer active. The activation listener callbacks set mActivated,
 * and isActivated and isConnected need both that flag and the client's own link state. Message,
 * file and listener calls go straight to the client's App and log failures instead of throwing;
 * shutdown drops the singleton so the next getInstance builds a new link.
 */
package com.lge.swp.mashup.container.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.ServiceCallback;
import com.lge.wman.api.r1.Watch;

public class WatchLink implements PeerLink.ActivationListener, ServiceCallback {
	private static String TAG = "WatchLink";
	private PeerForWatchManagerClient mClient;

	static WatchLink sInstance = null;
	private boolean  mActivated = false;

	private Context mContext;

	private WatchLink (Context applicationContext) {
		mContext = applicationContext;
		activate();
	}

	/**
	 * Synchronized so concurrent callers share one instance; only the application context is kept,
	 * not the caller's context.
	 */
	public static synchronized WatchLink getInstance(Context ctx) {
		if(sInstance == null) {
			sInstance = new WatchLink(ctx.getApplicationContext());
		}
		else if (!sInstance.isActivated()) {
			sInstance.activate();
		}
		return sInstance;
	}

	public void startupMashupManager() {
		startupMashupManager(this);
	}

	/**
	 * Sends a forceStart payload to the mashup manager's onStatusChanged service; the no-argument
	 * form passes this object, whose callback only logs the result. Any throwable from the bridge
	 * is logged and swallowed.
	 */
	public void startupMashupManager (ServiceCallback serviceCallback) {

		final String payload = "{\"forceStart\": true}";
		final String uri = "palm://com.lge.service.mashupmanager/onStatusChanged";
		Log.d(TAG, "sending " + uri + " " + payload);
		try {
			Watch.PalmServiceBridge.call(
					mContext,
					uri,
					payload,
					serviceCallback);
		} catch(Throwable t) {
			Log.w(TAG, "Fail to send onStatusChanged", t);
		}
	}

	@Override
	public void onActivated() {
		mActivated = true;
		Log.d(TAG, "Watch.Link activated");
	}

	@Override
	public void onActivationFailed() {
		mActivated = false;
		Log.d(TAG, "Watch.Link activation fail");
	}

	@Override
	public void onDeactivated() {
		mActivated = false;
		Log.d(TAG, "Watch.Link deactivated");
	}

	/**
	 * Clears the singleton before deactivating, so later getInstance calls create a fresh link
	 * instead of reusing this object.
	 */
	public void shutdown() {
		sInstance = null;
		Log.v(TAG, "deactivating Watch.Link");
		if (mClient != null) {
			mClient.Link.deactivate();
			mClient = null;
		}
	}

	public void activate() {
		// A client whose link failed to activate is replaced, so a later call activates again.
		if (mClient == null || !mClient.Link.isActivated()) {
			Log.v(TAG, "activating Watch.Link");
			mClient = Watch.Link.activateForWebOs(mContext, "com.lge.swp.mashup", this);
		}
	}

	@Override
	public void onServiceCallback(boolean success, String returnMessage, int errorCode, String errorMessage) {
		Log.d(TAG, "onServiceCallback(" + success + ","  + returnMessage + "," +
				errorCode + "," + errorMessage + ")");
	}

	public boolean isActivated() {
		return mActivated && mClient!=null && mClient.Link.isActivated();
	}

	public boolean isConnected() {
		return mActivated && mClient!=null && mClient.Link.isConnected();
	}

	/**
	 * The send and listener methods use the held client directly; any throwable from the call is
	 * logged, not rethrown.
	 */
	public void sendFile(Bundle message) {
		try {
			mClient.App.sendFile(message);
		} catch (Throwable t) {
			Log.w(TAG, "Unexpected throwable from Watch Manager", t);
		}
	}

	public void sendMessage(Bundle message) {
		try {
			mClient.App.sendMessage(message);
		} catch (Throwable t) {
			Log.w(TAG, "Unexpected throwable from Watch Manager", t);
		}
	}

	public void addMessageListener(PeerApp.MessageListener listener) {
		try {
			mClient.App.addMessageListener(listener);
		} catch (Throwable t) {
			Log.w(TAG, "Unexpected throwable from Watch Manager", t);
		}
	}

	public void removeMessageListener(PeerApp.MessageListener listener) {
		try {
			mClient.App.removeMessageListener(listener);
		} catch (Throwable t) {
			Log.w(TAG, "Unexpected throwable from Watch Manager", t);
		}
	}
}
