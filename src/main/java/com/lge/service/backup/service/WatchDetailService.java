/*
 * Keeps one peer link per service instance. onStartCommand activates the link only the first time
 * and registers a message listener. Activation reads the charger property into Constants, and the
 * listener writes backup reports to the PREF_WATCH preferences. Failed activation or deactivation
 * calls stopSelf, and onDestroy removes the listener and deactivates the link.
 */
package com.lge.service.backup.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lge.service.backup.util.Constants;
import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Started on every connection of the watch. It reads whether the watch sits on its charger, which
 * holds the restore back, and records the watch's backup report: that a backup was made, and the
 * apps that the restore reinstalls. Stops when the link goes.
 */
public class WatchDetailService extends Service {

	private PeerForWatchManagerClient mPeer;

	/**
	 * Only messages carrying KEY_BACKUP_COMPLETE are acted on; all others are only logged.
	 */
	PeerApp.MessageListener mListener = new PeerApp.MessageListener() {
		@Override
		public void onReceiveMessage(Bundle message) {
			Log.e("stst", "WatchDetailService onReceiveMessage msg = " + Constants.bundleToString(message));
			if (message.containsKey(Constants.KEY_BACKUP_COMPLETE)) {
				// The preferences are opened with MODE_MULTI_PROCESS, the flag for preferences
				// shared across processes.
				SharedPreferences.Editor editor = getSharedPreferences("PREF_WATCH", Context.MODE_MULTI_PROCESS).edit();
				// If the key's value is missing, an empty string is stored rather than null.
				editor.putString(Constants.KEY_BACKUP_DONE, message.getString(Constants.KEY_BACKUP_COMPLETE, ""));
				String[] appList = message.getStringArray(Constants.KEY_BACKUP_APP_LIST);
				// A missing app list is stored as an empty set, so it still replaces any earlier
				// list, and the HashSet keeps only one copy of a repeated package name.
				editor.putStringSet(Constants.BACKUP_APP_LIST_FOR_SMARTWORLD,
						new HashSet<String>(appList == null ? Arrays.<String>asList() : Arrays.asList(appList)));
				// commit writes synchronously, before the callback returns.
				editor.commit();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing can bind; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("stst", "WatchDetailService onStartCommand");
		// Later start requests reuse the link, so a second link is never activated and the
		// listener is never added twice.
		if (mPeer == null) {
			mPeer = Watch.Link.activateForWebOs(this, "com.lge.service.backup", new PeerLink.ActivationListener() {
				@Override
				public void onActivated() {
					// An absent property reads as 0, which counts as not on the charger.
					Constants.battery_charger_connected = Watch.Properties.getPeerProperty(getApplicationContext(),
							"battery_charger_connected", 0);
					// Any non-zero value, for example 1, sets isPcConneted to true.
					Constants.isPcConneted = Constants.battery_charger_connected != 0;
					Log.e("stst", "WatchDetailService Constants.battery_charger_connected = "
							+ Constants.battery_charger_connected);
				}

				@Override
				public void onActivationFailed() {
					Log.e("stst", "WatchDetailService onActivationFailed");
					// stopSelf leads to onDestroy, which removes the listener and deactivates the
					// link.
					stopSelf();
				}

				@Override
				public void onDeactivated() {
					Log.e("stst", "WatchDetailService onDeactivated");
					stopSelf();
				}
			});
			mPeer.App.addMessageListener(mListener);
		}
		// After its process is killed the service is not restarted until the next start request.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPeer.App.removeMessageListener(mListener);
		mPeer.Link.deactivate();
	}
}
