/*
 * Reacts to peer-link activation for the service. On success it registers the service's message
 * listener with the watch app, so incoming messages are handled from then on; failure and
 * deactivation are only logged.
 */
package com.lge.copyevents;

import android.util.Log;

import com.lge.watch.r1.PeerLink;

class ActivationHandler implements PeerLink.ActivationListener {

	final CopyEventsService service;

	ActivationHandler(CopyEventsService service) {
		this.service = service;
	}

	@Override
	public void onActivated() {
		Log.i("CopyEventsService", "onActivated()");
		service.watchClient.App.addMessageListener(service.messageListener);
	}

	@Override
	public void onActivationFailed() {
		Log.i("CopyEventsService", "onActivationFailed()");
	}

	@Override
	public void onDeactivated() {
		Log.i("CopyEventsService", "onDeactivated()");
	}

}
