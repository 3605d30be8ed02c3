/*
 * Delivers lists of notification bundles either to a connected watch or, when the link is active
 * but disconnected, to the cloud relay. init activates the link for the app id and keeps the
 * context in a static field for later reactivation and preference lookups. sendMessage checks link
 * state on each call and reactivates a lapsed link, while the deactivation callback drops the
 * link, so later sends only log it as missing until init runs again.
 */
package com.lge.wmanClients.notification.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wmanClients.notification.applicationList.Constants;
import com.lge.wmanClients.notification.utils.Utils;

import java.util.List;

public class WatchLinker implements Watch {
	private static final String T = "WatchLinker: ";

	private static Watch sWatchLinker = new WatchLinker();
	private static Context sContext;

	private PeerForWatchManagerClient mWatchManager = null;

	public static Watch getInstance() {
		return sWatchLinker;
	}

	@Override
	public void init(Context context) {
		Log.i("notification", T + "init is called.");
		sContext = context;

		// Skips reactivation when an active link already exists, but the stored context is still
		// updated.
		if (mWatchManager != null && mWatchManager.Link.isActivated()) {
			Log.i("notification", T + "WatchLinker is already activated.");
			return;
		}

		mWatchManager = com.lge.wman.api.r1.Watch.Link.activateForWebOs(context, Constants.MY_APP_ID,
				mActivationListener);
	}

	@Override
	public void sendMessage(List<Bundle> message) {
		if (message == null) {
			return;
		}

		if (mWatchManager == null) {
			Log.e("notification", T + "WatchLinker is null.");
		} else if (!mWatchManager.Link.isActivated()) {
			// The current list is not sent; reactivation only prepares the link for later calls.
			mWatchManager = com.lge.wman.api.r1.Watch.Link.activateForWebOs(sContext, Constants.MY_APP_ID,
					mActivationListener);

			Log.e("notification", T + "WatchLinker is not activated. Notifications are not delivered to the watch.");
		} else if (mWatchManager.Link.isConnected()) {
			sendToWatch(message);
		} else {
			sendToCloud(message);
		}
	}

	private void sendToWatch(List<Bundle> report) {
		Log.e("notification", T + "send To Watch >>>>>>>>>>>>>>>");

		for (Bundle message : report) {
			if (message != null) {
				mWatchManager.App.sendMessage(message);
			}
		}
	}

	private void sendToCloud(List<Bundle> report) {
		Log.e("notification", T + "WatchLinker is not connected. send notications to CloudLinker.");

		for (Bundle message : report) {
			// The cloud-link preference is read per bundle, so each item follows the current
			// setting; when it is off nothing is posted.
			if (message != null && Utils.PREFERENCE.getCloudLink(sContext))
				CloudLinker.getInstance().post(message);
		}
	}

	private void finish() {
		if (mWatchManager != null) {
			mWatchManager.Link.deactivate();
			mWatchManager = null;
		}
	}

	private PeerLink.ActivationListener mActivationListener = new PeerLink.ActivationListener() {
		@Override
		public void onActivated() {
		}

		@Override
		public void onDeactivated() {
			finish();
		}

		@Override
		public void onActivationFailed() {
		}
	};
}
