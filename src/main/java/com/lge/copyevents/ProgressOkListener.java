/*
 * Handles the progress dialog's OK click by closing the popup activity, leaving the copy and its
 * notification untouched.
 */
package com.lge.copyevents;

import android.content.DialogInterface;

class ProgressOkListener implements DialogInterface.OnClickListener {

	final CopyPopupFragment fragment;

	ProgressOkListener(CopyPopupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CopyPopupActivity.finishAndExit(fragment.getActivity());
	}

}
