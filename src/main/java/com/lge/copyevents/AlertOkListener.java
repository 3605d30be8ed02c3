/*
 * Handles the alert dialog's OK click. A fresh CopyNotification also posts under id 0, so its
 * clear removes the copy notification; the hosting activity then closes.
 */
package com.lge.copyevents;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {

	final CopyPopupFragment fragment;

	AlertOkListener(CopyPopupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CopyNotification copyNoti = new CopyNotification(fragment.getActivity());
		copyNoti.clear();
		CopyPopupActivity.finishAndExit(fragment.getActivity());
	}

}
