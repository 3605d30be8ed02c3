/*
 * Shows the notification settings screen while a peer link to the watch is active. After creation
 * it activates the link, registers a connection listener and puts NotificationPreferenceFragment
 * in as the whole content. Losing the connection closes the screen. Destruction unregisters the
 * listener, deactivates the link and ends the process.
 */
package com.lge.wmanClients.notification.ui;

import android.app.Activity;
import android.os.Bundle;

import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

public class NotificationMainActivity extends Activity {

	private PeerForWatchManagerClient mPeerLinker;
	/**
	 * Only disconnection does anything: it finishes the activity, which leads to onDestroy.
	 */
	private PeerLink.ConnectionChangeListener mListener = new PeerLink.ConnectionChangeListener() {
		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected() {
			finish();
		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mPeerLinker = Watch.Link.activateForWebOs(this, "com.lge.app.remotenotification",
				null);
		mPeerLinker.Link.addConnectionChangeListener(mListener);
		mNotificationPreferenceFragment = new NotificationPreferenceFragment();
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, mNotificationPreferenceFragment)
				.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPeerLinker.Link.removeConnectionChangeListener(mListener);
		mPeerLinker.Link.deactivate();
		mPeerLinker = null;
		// System.exit(0) ends the whole process, not just this activity.
		System.exit(0);
	}

	private NotificationPreferenceFragment mNotificationPreferenceFragment;
}
