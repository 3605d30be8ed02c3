/*
 * Builds the copy popup dialog from the stored action. The copy-and-sync action gives a spinner
 * naming the watch, the fail action gives an alert saying the events were not sent to that watch,
 * and any other action gives no dialog. Passing num as 2 leaves out the negative button, so the
 * fail alert offers only OK. Closing the dialog finishes the hosting activity.
 */
package com.lge.copyevents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class CopyPopupFragment extends DialogFragment implements DialogInterface.OnDismissListener {

	private static final String TAG = "CopyPopupActivity";

	private static final String KEY_ACTIVITY_ACTION = "action";

	private String action;

	/**
	 * With num 1 it has OK and Cancel. setCancelable(false) stops back presses and outside touches
	 * from closing it, which leaves the buttons to close it.
	 */
	private Dialog createProgressDialog(int num, String title) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getString(R.string.calendar));
		dialog.setMessage(title);
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new ProgressOkListener(this));
		if (num != 2) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new ProgressCancelListener(this));
		}
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return dialog;

	}

	/**
	 * Stores action under "action" in the arguments bundle.
	 */
	public static CopyPopupFragment newInstance(String action) {
		CopyPopupFragment f = new CopyPopupFragment();
		Bundle args = new Bundle();
		args.putString(KEY_ACTIVITY_ACTION, action);
		f.setArguments(args);
		return f;
	}

	private Dialog createAlertDialog(int num, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.note));
		builder.setMessage(title);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new AlertOkListener(this));
		if (num != 2) {
			builder.setNegativeButton(android.R.string.cancel, new AlertCancelListener(this));
		}
		return builder.create();

	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Reads only the action field set by setAction, not the arguments bundle.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		Dialog dialog = null;
		if ("com.lge.WatchManager.intent.action.CALENDAR_COPY_AND_SYNC".equals(action)) {
			Log.d(TAG, "copy and sync progress");
			dialog = createProgressDialog(1, getString(R.string.sending_events_to, CopyEventsUtils.getDeviceName(getActivity())));
		}
		else if ("com.lge.WatchManager.intent.action.CALENDAR_FAIL".equals(action)) {
			Log.d(TAG, "send fail dialog");
			dialog = createAlertDialog(2, getString(R.string.events_not_to_sent_to, CopyEventsUtils.getDeviceName(getActivity())));
		}
		else {
			// dialog stays null, so no dialog is returned.
			Log.e(TAG, "default dialog");
		}
		return dialog;
	}

	/**
	 * Whenever the dialog goes away, the hosting activity is finished.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		CopyPopupActivity.finishAndExit(getActivity());
	}

}
