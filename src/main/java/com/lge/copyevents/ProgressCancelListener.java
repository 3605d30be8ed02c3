/*
 * Handles the progress dialog's cancel click: it broadcasts the events-send-cancel action from the
 * fragment's activity, then closes that activity through finishAndExit. The copy itself is not
 * touched here.
 */
package com.lge.copyevents;

import android.content.DialogInterface;
import android.content.Intent;

class ProgressCancelListener implements DialogInterface.OnClickListener {

	final CopyPopupFragment fragment;

	ProgressCancelListener(CopyPopupFragment fragment) {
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
