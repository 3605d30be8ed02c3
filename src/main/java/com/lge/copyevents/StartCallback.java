/*
 * Checks the watch's answer to the copy-start request. It posts WHAT_SEND_FAILURE to the worker
 * handler when the call failed or the JSON response's status is STATUS_NOT_AVAILABLE.
 */
package com.lge.copyevents;

import android.os.Message;
import android.util.Log;

import com.lge.wman.api.r1.ServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

class StartCallback implements ServiceCallback {

	private static final String TAG = "CopyEventsService";

	private static final String RESPONSE_STATUS = "status";

	private static final String STATUS_NOT_AVAILABLE = "STATUS_NOT_AVAILABLE";

	final CopyEventsService service;

	StartCallback(CopyEventsService service) {
		this.service = service;
	}

	@Override
	public void onServiceCallback(boolean returnValue, String response, int errCode, String errText) {
		Log.d(TAG, "sendCopyIsStartingToWatch:onServiceCallback"
			+ "   returnValue = " + returnValue + ", response = " + response + ", errorCode = " + errCode + ", errorText=" + errText);
		boolean sendFail = false;
		// Only an explicit STATUS_NOT_AVAILABLE counts as failure here. For example,
		// {"status":"STATUS_NOT_AVAILABLE"} fails, while {} or text that isn't JSON only logs and
		// is treated as success.
		if (returnValue) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                if (!jsonObject.isNull(RESPONSE_STATUS) && jsonObject.getString(RESPONSE_STATUS).equals(STATUS_NOT_AVAILABLE)) {
                    sendFail = true;
                }
            }
            catch (JSONException e) {
                Log.d(TAG, "Error making json object " + e);
            }
        }
		else {
            sendFail = true;
        }
		
		if (sendFail) {
			Message msg = service.workerHandler.obtainMessage(CopyEventsHandler.WHAT_SEND_FAILURE);
			service.workerHandler.sendMessage(msg);
		}
	}

}
