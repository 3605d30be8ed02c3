package com.lge.copyevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

class CancelReceiver extends BroadcastReceiver {

	final CopyEventsService service;

	CancelReceiver(CopyEventsService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the phone-side cancel action is handled. Sending is cancelled before 104 is queued,
		// and cancelled is set last.
		if (intent.getAction().equals("com.lge.WatchManager.intent.action.EVENTS_SEND_CANCEL")) {
			Log.d("CopyEventsService", "cancel from phone");
			service.cancelSending();
			Message msg = service.workerHandler.obtainMessage(104);
			service.workerHandler.sendMessage(msg);
			service.cancelled = true;
		}
	}

}
