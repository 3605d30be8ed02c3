/*
 * Handles a cancel click on the alert dialog: it broadcasts the events-send-cancel action from the
 * fragment's activity, then closes that activity through CopyPopupActivity.finishAndExit.
 */
package com.lge.copyevents;

import android.content.DialogInterface;
import android.content.Intent;

class AlertCancelListener implements DialogInterface.OnClickListener {

	final CopyPopupFragment fragment;

	AlertCancelListener(CopyPopupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction("com.lge.WatchManager.intent.action.EVENTS_SEND_CANCEL");
		fragment.getActivity().sendBroadcast(intent);
		CopyPopupActivity.finishAndExit(fragment.getActivity());
	}

}
