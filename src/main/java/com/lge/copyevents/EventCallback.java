/*
 * Receives the result of sending the events file to the watch. A false returnValue posts
 * WHAT_SEND_FAILURE so the failure is handled on the worker thread, while success posts nothing
 * and leaves the send timeout armed.
 */
package com.lge.copyevents;

import android.os.Message;
import android.util.Log;

import com.lge.wman.api.r1.ServiceCallback;

class EventCallback implements ServiceCallback {

	private static final String TAG = "CopyEventsService";

	final CopyEventsService service;

	EventCallback(CopyEventsService service) {
		this.service = service;
	}

	@Override
	public void onServiceCallback(boolean returnValue, String response,
			int errCode, String errText) {
		Log.i(TAG, "sendCopyEventToWatch:onServiceCallback returnValue="
				+ returnValue + ",response=" + response + ",errCode = " + errCode+",errText:"+errText);
		if (!returnValue) {
			Message msg = service.workerHandler.obtainMessage(CopyEventsHandler.WHAT_SEND_FAILURE);
			service.workerHandler.sendMessage(msg);
		}
	}
}
