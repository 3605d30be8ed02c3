/*
 * Handles popup broadcasts for a CopyPopupActivity. A copy-and-sync action dismisses the current
 * dialog and relaunches the activity with that action. A finish action closes the activity, and a
 * fail action relaunches it with the fail action. Each relaunch starts the new activity before
 * finishing the current one, and other actions are ignored.
 */
package com.lge.copyevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class CopyPopupReceiver extends BroadcastReceiver {

	private static final String TAG = "CopyPopupActivity";

	final CopyPopupActivity popupActivity;

	CopyPopupReceiver(CopyPopupActivity activity) {
		this.popupActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "popup receiver");
		if ("com.lge.WatchManager.intent.action.CALENDAR_COPY_AND_SYNC".equals(intent.getAction())) {
			// dialog is null when no dialog has been set, so it is checked before dismissing.
			if (popupActivity.dialog != null) {
				popupActivity.dialog.dismiss();
			}
			Intent activityIntent = new Intent(context, CopyPopupActivity.class);
			activityIntent.setAction("com.lge.WatchManager.intent.action.CALENDAR_COPY_AND_SYNC");
			popupActivity.startActivity(activityIntent);
			CopyPopupActivity.finishAndExit(popupActivity);
		}
		else if ("com.lge.WatchManager.intent.action.CALENDAR_FINISH".equals(intent.getAction())) {
			Log.d(TAG, "receive finish");
			CopyPopupActivity.finishAndExit(popupActivity);
		}
		else if ("com.lge.WatchManager.intent.action.CALENDAR_FAIL".equals(intent.getAction())) {
			Log.d(TAG, "receive send fail");
			Intent failIntent = new Intent(context, CopyPopupActivity.class);
			failIntent.setAction("com.lge.WatchManager.intent.action.CALENDAR_FAIL");
			popupActivity.startActivity(failIntent);
			CopyPopupActivity.finishAndExit(popupActivity);
		}
	}

}
