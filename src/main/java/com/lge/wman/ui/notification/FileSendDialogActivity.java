/*
 * An activity opened from the progress notification that shows a horizontal progress dialog built
 * from its intent extras. It stays registered on EventBus from onCreate to onDestroy and updates
 * the dialog from the FileSendDialogEvent.Send events FileNotifier posts. Hide closes only the
 * activity, while Cancel also posts FileEvent.Cancel with the request id. The activity closes on
 * pause, on disconnection, or when the last file of a batch reaches 100 %.
 */
package com.lge.wman.ui.notification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.FileEvent;
import com.lge.p2p.utils.Logging;
import com.lge.wman.main.R;

import de.greenrobot.event.EventBus;

public class FileSendDialogActivity extends FragmentActivity {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logging.d();
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        mProgressDialog = new ProgressDialog(this);

        // Both counts default to 0 when the extras are absent.
        int max_file_num = getIntent().getIntExtra("com.lge.wman.EXTRA_FILE_DIALOG_TOTAL_FILE_COUNT", 0);
        int cur_file_num = getIntent().getIntExtra("com.lge.wman.EXTRA_FILE_DIALOG_CURRENT_FILE_COUNT", 0);

        String dialog_msg = getString(R.string.file_noti_dialog_title)
                + "... (" + cur_file_num + "/" + max_file_num + ")"
                + "\n" + getIntent().getStringExtra("com.lge.wman.EXTRA_FILE_DIALOG_NAME_FOR_NOTIFY");

        // -1 when the intent carries no request id.
        final int reqId = getIntent().getIntExtra("com.lge.wman.KEY_FILE_REQ_ID",-1);

        createFileProgressDialog(this, getString(R.string.file_noti_send_file_title),
                dialog_msg,
                getIntent().getIntExtra("com.lge.wman.EXTRA_FILE_DIALOG_INCREASE_RATE", 0),
                reqId
                );

    }

    /**
     * Leaving the screen ends the activity; tapping the notification again creates a new one.
     */
    @Override
    protected void onPause() {
        Logging.d();
        mProgressDialog.dismiss();
        finish();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        Logging.d();
        super.onDestroy();
        mProgressDialog.dismiss();
        finish();
        EventBus.getDefault().unregister(this);

    }

    private void createFileProgressDialog(Context context, String title, String message, int start, final int reqID) {
        Logging.d();
        String button_hide = context.getString(R.string.file_noti_dialog_ok_button_SHORT);
        String button_cancel = context.getString(R.string.file_noti_dialog_cancel_button_SHORT);

        mProgressDialog.setMax(100);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A null format hides the current/max numbers, leaving only the percentage.
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, button_hide, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileSendDialogActivity.this.finish();
            }
        });

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                 // FileNotifier's onEventAsync receives this and counts every remaining file as
                 // failed.
                 EventBus.getDefault().post(new FileEvent.Cancel(reqID));
                 FileSendDialogActivity.this.finish();
            }
        });

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                FileSendDialogActivity.this.finish();
            }
        });
        mProgressDialog.show();
        mProgressDialog.setProgress(start);
    }


    /**
     * A disconnection closes the dialog whatever its progress.
     */
    public void onEvent(ConnectionEvent.Disconnected event) {

        Logging.d(event);

            mProgressDialog.dismiss();
            finish();
        }

    public void onEvent(FileSendDialogEvent.Send event) {
        Logging.d(event);
        final int cur_num = event.cur_file_num;
        final int max_num = event.max_file_num;
        final int increase_percent = event.increase_percent;

        final String file_name = event.file_name;

        // The message is built here but set on the UI thread, since the event can arrive on
        // another thread.
        final String dialog_msg = getApplicationContext().getString(R.string.file_noti_dialog_title) + "... (" + cur_num + "/" + max_num + ")"
                + "\n" + file_name;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setMessage(dialog_msg);
            }
        });

        mProgressDialog.setProgress(increase_percent);

        // Closes only for a non-empty batch on its last file at 100 %: max 3, current 3 and 100
        // closes it.
        if ((max_num != 0) && (max_num == cur_num) && (increase_percent == 100)) {
            mProgressDialog.dismiss();
            finish();
        }
    }

    /**
     * Carries the position, file count, percent and file name from FileNotifier to this activity.
     */
    public interface FileSendDialogEvent {
        class Send {
            public final int cur_file_num;
            public final int max_file_num;
            public final int increase_percent;
            public final String file_name;

            public Send(int cur_file_num, int max_file_num, int increase_percent, String file_name) {
                this.cur_file_num = cur_file_num;
                this.max_file_num = max_file_num;
                this.increase_percent = increase_percent;
                this.file_name = file_name;
            }
        }
    }
}
