/*
 * Turns messages from the watch app into message codes on the service's worker handler, chosen by
 * the bundle's action string. Stop-copy cancels sending, queues 105 and sets cancelled last.
 * Completion and timeout actions drop any pending 108 and queue 101, 103 or 109 at once. The two
 * progress actions rearm a delayed 108, so it fires only if nothing else arrives before the delay
 * ends.
 */
package com.lge.copyevents;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lge.watch.r1.PeerApp;

class PeerMessageHandler extends PeerApp.MessageListener {

	final CopyEventsService service;

	PeerMessageHandler(CopyEventsService service) {
		this.service = service;
	}

	@Override
	public void onReceiveMessage(Bundle message) {
		Log.d("CopyEventsService", "PeerApp.MessageListener.onReceiveMessage ");
		super.onReceiveMessage(message);
		// A null or unknown action matches no branch, because equals is called on the constant,
		// and nothing is queued.
		Message msg = null;
		String action = message.getString("action");
		if ("com.lge.WatchManager.intent.action.STOP_COPY_EVENTS".equals(action)) {
			Log.d("CopyEventsService", "on receive msg:stop copy event(cancel from watch)");
			service.cancelSending();
			msg = service.workerHandler.obtainMessage(105);
			service.workerHandler.sendMessage(msg);
			service.cancelled = true;
		} else if ("com.lge.WatchManager.intent.action.DELETE_EVENTS_COMPLETE".equals(action)) {
			Log.d("CopyEventsService", "on receive msg:delete complete");
			service.workerHandler.removeMessages(108);
			msg = service.workerHandler.obtainMessage(101);
			service.workerHandler.sendMessage(msg);
		} else if ("com.lge.WatchManager.intent.action.COPY_EVENTS_COMPLETE".equals(action)) {
			Log.d("CopyEventsService", "on receive msg:copy events complete");
			service.workerHandler.removeMessages(108);
			msg = service.workerHandler.obtainMessage(103);
			service.workerHandler.sendMessage(msg);
		} else if ("com.lge.WatchManager.intent.action.STOP_COPY_EVENTS_BY_TIMEOUT".equals(action)) {
			Log.d("CopyEventsService", "on receive msg:STOP COPY events by timeout");
			service.workerHandler.removeMessages(108);
			msg = service.workerHandler.obtainMessage(109);
			service.workerHandler.sendMessage(msg);
		} else if ("com.lge.WatchManager.intent.action.DELETING_EVENTS_PROGRESS".equals(action)) {
			Log.d("CopyEventsService", "on receive msg:delete progress");
			service.workerHandler.removeMessages(108);
			// arg1 tells which phase stalled: 100 for deleting, 102 for importing.
			msg = service.workerHandler.obtainMessage(
					108, 100, -1);
			// Example: delete progress at 0s and again at 20s leaves one 108, due at 50s; a
			// completion before then removes it.
			service.workerHandler.sendMessageDelayed(msg, 30000L);
		} else if ("com.lge.WatchManager.intent.action.IMPORTING_EVENTS_PROGRESS".equals(action)) {
			Log.d("CopyEventsService", "on receive msg:STOP import progress");
			service.workerHandler.removeMessages(108);
			msg = service.workerHandler.obtainMessage(
					108, 102, -1);
			// Importing waits for the service-supplied timeout in milliseconds instead of the
			// fixed 30 seconds.
			service.workerHandler.sendMessageDelayed(msg, service.getImportingTimeout());
		}
	}

	@Override
	public void onSendFailure(Bundle message, int statusCode) {
		Log.d("CopyEventsService", "PeerApp.MessageListener.onSendFailure    statusCode : " + statusCode);
		super.onSendFailure(message, statusCode);
	}

	@Override
	public void onSendSuccess(Bundle message) {
		Log.d("CopyEventsService", "PeerApp.MessageListener.onSendSuccess");
		super.onSendSuccess(message);
	}


}
