/*
 * Reacts to peer connection events for the watch link. On connect it activates the shared
 * WatchLink and, through the handler, creates or reuses the process-wide WebAppManager and tells
 * its WebOS connection manager. On disconnect it tells that manager, force-shuts down the
 * WebAppManager and then kills the process after a short delay. The static fields are shared by
 * every instance in the process. mHandler is only created in onCreatePeerListenerService, so that
 * call must come before any connect or disconnect callback.
 */
package com.lge.swp.mashup.container.service;

import android.os.Handler;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.container.WebAppManager;
import com.lge.swp.mashup.container.WebOSConnectionManager;
import com.lge.swp.mashup.container.util.WatchLink;
import com.lge.watch.r1.PeerListenerService;

public class ConnectionListenerService extends PeerListenerService {
	private static final String TAG = "ConnectionListener";

	/**
	 * Delay in milliseconds between the shutdown work and killing the process.
	 */
	private static final long EXIT_DELAY = 100L;

	private static WebAppManager sWebAppManager = null;
	
	/**
	 * Remembers the last connection state so a later property change can replay onConnected.
	 */
	private static boolean sConnected = false;
	
	private Handler mHandler = null;
	
	private WatchLink mWatchLink = null;
	
	@Override
	public void onCreatePeerListenerService() {
		super.onCreatePeerListenerService();
		if(mHandler == null) {
			mHandler = new Handler();
		}
		mWatchLink = WatchLink.getInstance(getApplicationContext());
	}
	
	@Override
	public void onDestroyPeerListenerService() {
		if(mWatchLink != null) {
			mWatchLink.shutdown();
		}
		super.onDestroyPeerListenerService();
	}
	
	@Override
	public void onPropertyChange(boolean isLocal, String key) {
		Log.d(TAG, "onPropertyChange (" + isLocal + ", " + key + ")");
		// A remote change of "bluetooth_address" while connected runs onConnected again, which
		// re-checks the link and notifies the connection manager again.
		if( !isLocal && "bluetooth_address".equals(key) && sConnected ) {
			onConnected();
		}
		super.onPropertyChange(isLocal, key);
	}
	
	@Override
	public void onConnected() {
		sConnected = true;
		if(mWatchLink == null) {
			mWatchLink = WatchLink.getInstance(getApplicationContext());
		}
		// Activates only once; repeated connects leave an active link alone.
		if( !mWatchLink.isActivated() ) {
			mWatchLink.activate();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Watch Manager has been connected. startup WebAppManager");
				try {
					// Reuses the static instance; it is null after a disconnect, so the next
					// connect obtains a fresh one.
					if(sWebAppManager == null) {
						sWebAppManager = WebAppManager.getInstance(getApplicationContext());
					}
					IConnectionManager cm = sWebAppManager.getConnectionManager();
					if(cm instanceof WebOSConnectionManager) {
						((WebOSConnectionManager)cm).onWatchManagerConnected();
					}
				} catch(Throwable t) {
					Log.e(TAG, "Unexpected Throwable while creating WebAppManager", t);
				}
			}
		});
	}
	
	@Override
	public void onDisconnected() {
		sConnected = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Watch Manager has been disconnected. shutdown WebAppManager");
				try {
					if(sWebAppManager != null) {
						IConnectionManager cm = sWebAppManager.getConnectionManager();
						if(cm instanceof WebOSConnectionManager) {
							((WebOSConnectionManager)cm).onWatchManagerDisconnected();
						}
						sWebAppManager.forceShutdown();
						sWebAppManager = null;
						Log.i(TAG, "WebAppManager Shutdown Completed");
					} else {
						Log.w(TAG, "No instance of WebAppManager found");
					}
					// The kill is scheduled even when no manager existed, but not when an earlier
					// step threw.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, "exit the process");
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}, EXIT_DELAY);
				} catch(Throwable t) {
					Log.e(TAG, "Unexpected Throwable while terminating WebAppManager", t);
				}
			}
		});
	}
}
