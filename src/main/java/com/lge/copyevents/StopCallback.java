/*
 * Receives the result of telling the watch that the copy stopped, and only logs it; neither a
 * failure nor any response changes the copy state.
 */
package com.lge.copyevents;

import android.util.Log;

import com.lge.wman.api.r1.ServiceCallback;

class StopCallback implements ServiceCallback {

	private static final String TAG = "CopyEventsService";

	final CopyEventsService service;

	StopCallback(CopyEventsService service) {
		this.service = service;
	}

	@Override
	public void onServiceCallback(boolean returnValue, String response, int errCode, String errText) {
		Log.d(TAG, "sendCopyIsStoppedToWatch:onServiceCallback"
				+ "   returnValue = " + returnValue + ", response = " + response + ", errorCode = " + errCode+", errorText="+errText);
	}

}
