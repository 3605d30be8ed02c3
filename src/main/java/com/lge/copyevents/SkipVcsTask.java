/*
 * Runs on the Timer thread that generateVcs starts and calls the service's onVcsSkipTimer once at
 * once and then every 10 seconds while the file builds.
 */
package com.lge.copyevents;

import android.util.Log;

import java.util.TimerTask;

class SkipVcsTask extends TimerTask {

	private static final String TAG = "CopyEventsService";

	final CopyEventsHandler handler;

	SkipVcsTask(CopyEventsHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.e(TAG, "gen vcs skip timer");
		handler.service.onVcsSkipTimer(handler.service.context);
	}

}
