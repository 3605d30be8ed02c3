/*
 * Receives the result of the service call that sends generation progress to the watch, and only
 * logs its return value, response, error code and error text; nothing else acts on the outcome.
 */
package com.lge.copyevents;

import android.util.Log;

import com.lge.wman.api.r1.ServiceCallback;

class GenVcsProgressCallback implements ServiceCallback {

	final CopyEventsService service;

	GenVcsProgressCallback(CopyEventsService service) {
		this.service = service;
	}

	@Override
	public void onServiceCallback(boolean returnValue, String response, int errorCode, String errorText) {
		Log.d("CopyEventsService",
				"sendGenVCSProgressToWatch:onServiceCallback   returnValue = " + returnValue + ", response = " + response
						+ ", errorCode = " + errorCode + ", errorText=" + errorText);
	}

}
