/*
 * Handles peer-link connection changes for the service. Connecting needs no work, but a disconnect
 * while a copy is in progress stops sending and notifies the worker handler with code 106.
 */
package com.lge.copyevents;

import android.os.Message;
import android.util.Log;

import com.lge.watch.r1.PeerLink;

class ConnectionHandler implements PeerLink.ConnectionChangeListener {

	final CopyEventsService service;

	ConnectionHandler(CopyEventsService service) {
		this.service = service;
	}

	/**
	 * Nothing is resumed or restarted on reconnect.
	 */
	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnected() {
		Log.d("CopyEventsService", "disconnected");
		// A disconnect acts only while status is IN_PROGRESS. It marks cancelled, cancels, then
		// queues 106.
		if (CopyEventsUtils.getStatus() == CopyServiceStatus.IN_PROGRESS) {
			service.cancelled = true;
			service.cancelSending();
			Message msg = service.workerHandler.obtainMessage(106);
			service.workerHandler.sendMessage(msg);
		}
	}

}
