/*
 * Holds process-wide copy state in static fields. setStatus and setEventsExist change the values
 * that broadcastStatus packs into a COPY_EVENTS_STATUS broadcast, and getDeviceName reads the
 * peer's device_name property, falling back to a string resource.
 */
package com.lge.copyevents;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.wman.api.r1.Watch;

public class CopyEventsUtils {

	private static final String TAG = "CopyEventsUtils";

	/**
	 * Starts as NOT_STARTED until a handler path sets STOPPED or DONE.
	 */
	private static CopyServiceStatus status = CopyServiceStatus.NOT_STARTED;

	private static boolean eventsExist = true;

	public static CopyServiceStatus getStatus() {
		Log.i(TAG, "getCopyServiceStatus:   " + status);
		return status;
	}

	public static String getDeviceName(Context context) {
		return Watch.Properties.getPeerProperty(context, "device_name", context.getString(R.string.default_w2_name));
	}

	public static void setStatus(CopyServiceStatus status) {
		CopyEventsUtils.status = status;
	}

	public static void setEventsExist(boolean exist) {
		Log.i(TAG, "setIsExistEventsToCopy:  " + exist);
		eventsExist = exist;
	}

	public static void broadcastStatus(Context context) {
		Intent intent = new Intent("com.lge.WatchManager.intent.action.COPY_EVENTS_STATUS");
		// STARTED is true only for IN_PROGRESS; NOT_STARTED, STOPPED and DONE all send false, and
		// the exact state goes in the CopyServiceStatus extra.
		boolean isStarted = (status == CopyServiceStatus.IN_PROGRESS);
		Log.d(TAG, "sendCopyServiceStatusToPhoneWatchManager:" + isStarted + ":" + eventsExist);
		intent.putExtra("STARTED", isStarted);
		intent.putExtra("CopyServiceStatus", status.getText());
		intent.putExtra("EventsExist", eventsExist);
		context.sendBroadcast(intent);
	}

}
