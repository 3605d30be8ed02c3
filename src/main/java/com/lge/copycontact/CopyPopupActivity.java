/*
 * Shows a dialog over the screen for a contact copy, in one of two modes chosen by the launch
 * intent's action. For the progress action, a progress dialog is updated from progress broadcasts
 * and closes at 100% or when the stopped action arrives. Any other action shows a one-button
 * failure notice. The activity finishes on dismissal, on pause, on peer disconnect or on
 * completion, and onDestroy then ends the process.
 */
package com.lge.copycontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.lge.watch.r1.Peer;
import com.lge.watch.r1.PeerLink;

public class CopyPopupActivity extends Activity {
	private String TAG = CopyPopupActivity.class.getSimpleName();

	/**
	 * The application context is used both to register and to unregister the receiver, since
	 * unregistering must go through the same context.
	 */
	private Context mContext;
	private String mAction;
	private CopyDialogFragment mFragment;

	/**
	 * Handles the two actions registered in onResume: the stopped action closes the activity, and
	 * every other intent is treated as a progress update.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CopyContactUtils.sCOPY_CONTACT_STOPPED_ACTION)) {
				Log.i(TAG, "dismiss progress dialog by broadcast");
				// The receiver may already be unregistered by onPause or the disconnect listener,
				// and unregisterReceiver throws in that case, so the exception is caught.
				try {
					mContext.unregisterReceiver(mReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			} else {
				int observedProgress = intent.getIntExtra(CopyContactUtils.sPROGRESS_EXTRA, 0);
				Log.i(TAG, "progress updated received " + observedProgress + "%");
				// Progress updates are ignored until showDialog has created the fragment.
				if (mFragment == null)
					return;

				mFragment.setProgress(observedProgress);

				// A value of exactly 100 closes the activity; a jump past 100 would leave it open.
				if (observedProgress == 100) {
					// Close the activity
					Log.i(TAG, "dismiss progress dialog by completed progress");
					try {
						mContext.unregisterReceiver(mReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		if (intent != null) {
			// The action decides the dialog mode in CopyDialogFragment.onCreateDialog; a null
			// intent leaves it null, which gives the failure notice.
			mAction = intent.getAction();
			Log.d(TAG, "progress init value = " + intent.getIntExtra(CopyContactUtils.sPROGRESS_EXTRA, 0));
		}

		// When the watch disconnects, the dialog closes instead of showing a copy that can no
		// longer progress.
		Peer.Link.addConnectionChangeListener(new PeerLink.ConnectionChangeListener() {
			@Override
			public void onConnected() {

			}


			@Override
			public void onDisconnected() {
				Log.i(TAG, "onDisconnected called..");
				try {
					mContext.unregisterReceiver(mReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		});

		showDialog();
	}

	private void showDialog() {
		FragmentManager fm = getFragmentManager();
		mFragment = CopyDialogFragment.newInstance(mAction);
		// show() commits its transaction later, so the setAction call that follows still runs
		// before onCreateDialog reads mAction.
		mFragment.show(fm, mAction);
		mFragment.setAction(mAction);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The receiver is registered here and unregistered in onPause, so the dialog gets updates
		// only while in the foreground.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CopyContactUtils.sSEND_PROGRESS_ACTION);
		intentFilter.addAction(CopyContactUtils.sCOPY_CONTACT_STOPPED_ACTION);
		mContext.registerReceiver(mReceiver, intentFilter);

		// Sets the progress value from launch time; setProgress has no effect in failure-notice
		// mode because no progress dialog exists.
		int initProgress = getIntent().getIntExtra(CopyContactUtils.sPROGRESS_EXTRA, 0);
		mFragment.setProgress(initProgress);
	}

	@Override
	protected void onPause() {
		// Finishing on pause means the popup never resumes from the background; it has to be
		// relaunched.
		super.onPause();
		try {
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process on destroy, after super.onDestroy has run.
		System.exit(0);
	}

	/**
	 * Builds either the progress dialog or the failure notice, and finishes the host activity
	 * whenever it is dismissed.
	 */
	public static class CopyDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener{
		private ProgressDialog mProgressDialog;
		private String mAction;

		public static CopyDialogFragment newInstance(String action) {
			CopyDialogFragment frag = new CopyDialogFragment();
			Bundle args = new Bundle();
			args.putString("action", action);
			frag.setArguments(args);
			return frag;
		}

		/**
		 * Updates both the bar and the message text, which shows the watch name and the percent.
		 */
		public void setProgress(int arg) {
			if (mProgressDialog != null) {
				mProgressDialog.setProgress(arg);
				mProgressDialog.setMessage(String.format(getString(R.string.wd_contact_sending_contacts_noti_content),
						CopyContactUtils.getWatchName(getActivity()), arg));
			}
		}

		public void setAction(String action) {
			mAction = action;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Any action other than the progress action, including null, gives the failure notice,
			// whose OK button only dismisses.
			if (!CopyContactUtils.sSEND_PROGRESS_ACTION.equals(mAction)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.sp_title_note_NORMAL))
						.setMessage(getString(R.string.wd_contact_send_contacts_failed_content, CopyContactUtils.getWatchName(getActivity())))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dismissAllowingStateLoss();
							}
						});

				return builder.create();
			}

			int initProgress = getActivity().getIntent().getIntExtra(CopyContactUtils.sPROGRESS_EXTRA, 0);
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle(getString(R.string.sp_contacts_NORMAL));
			mProgressDialog.setMessage(String.format(getString(R.string.wd_contact_sending_contacts_noti_content),
					CopyContactUtils.getWatchName(getActivity()), initProgress));
			// Both the dialog and the fragment are made non-cancelable, so back and outside taps
			// do nothing; only the two buttons close it.
			mProgressDialog.setCancelable(false);
			setCancelable(false);
			mProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissAllowingStateLoss();
						}
					});
			mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel broadcasts the cancel action before dismissing, so the copy
							// can stop while the dialog and activity close.
							Intent intent = new Intent(CopyContactUtils.sSEND_CANCEL_ACTION);
							getActivity().sendBroadcast(intent);
							dismissAllowingStateLoss();
						}
					});
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setProgress(initProgress);

			return mProgressDialog;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}
}
