/*
 * Turns file-send progress events into an ongoing progress notification, a summary notification
 * and toasts. It also forwards each update to FileSendDialogActivity over EventBus. Send events
 * pass through setupAndNotifyFileSend, then notifyForFileSending, then either
 * notifyFileTransferring or checkFinishNotify, and checkFinishNotify ends in notifyFileFinish.
 * mCur_file_num tracks the position in the current batch, and the per-batch success and fail
 * counts are folded into running totals when a batch ends. Those totals keep growing across
 * batches until the summary notification is tapped or dismissed, which fires a broadcast that
 * resets them. Cancel and disconnection count every file not yet finished as failed.
 */
package com.lge.wman.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.FileEvent;
import com.lge.p2p.events.FileSendStatusEvent;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.wman.main.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class FileNotifier {

    private Context mContext;
    // --- File send notification
    private NotificationCompat.Builder mNotifyFileTransferringBuilder;
    private NotificationCompat.Builder mNotifyFileFinishBuilder;
    private NotificationManagerCompat mNotificationFileManager;
    private static final String NOTIFICATION_DELETED_ACTION = "com.lge.wman.ui.notification.FileNotifier.NOTIFICATION_DELETED";
    private static final int FILE_SEND_NOTIFICATION_ID = 1983;
    private static final int FILE_SEND_FINISH_NOTIFICATION_ID = 983;

    private static final int FIRST_FILE = 1;
    /**
     * 1-based position of the file being sent in the current batch. It goes back to FIRST_FILE
     * when a batch's first file is seen or an event is skipped, and checkFinishNotify advances it.
     */
    private int mCur_file_num = FIRST_FILE;

    /**
     * Counts for the current batch only; checkAndSetFirstFile clears both whenever the position is
     * FIRST_FILE.
     */
    private int mFail_file_num = 0;
    private int mSuccess_file_num = 0;
    /**
     * Totals shown in the summary notification; countResultNumber adds each finished batch to them
     * and resetFileResultNotiValue zeroes them.
     */
    private int mFail_file_show_num = 0;
    private int mSuccess_file_show_num = 0;
    private static final String NOTIFICATION_EXTRA_MAX = "com.lge.wman.ui.notification.FileNotifier.NOTIFICATION_EXTRA_MAX";
    private static final String EXTRA_SEND_FILE_NOTI_ENABLE = "com.lge.wman.EXTRA_SEND_FILE_NOTI_ENABLE";

    /**
     * True while the progress notification is up; a disconnection stops the send only in that
     * case.
     */
    private boolean isFileTransferringOngoing = false;
    FileNotifier(Context context) {
        mContext = context;
        mNotifyFileTransferringBuilder = new NotificationCompat.Builder(context);
        mNotifyFileFinishBuilder = new NotificationCompat.Builder(context);
        mNotificationFileManager = NotificationManagerCompat.from(context);
    }

    // send dialog for File
    private static PendingIntent makeFileSendForDialogIntent(Context context,
                                                             int per, String file_name,
                                                             int cur_file_num, int max_file_num, int id) {

        // Notification
        Intent disconnectIntent = new Intent("com.lge.wman.ACTION_FILE_SEND_DIALOG");
        disconnectIntent.putExtra("com.lge.wman.EXTRA_FILE_DIALOG", true);

        // These are the extras FileSendDialogActivity.onCreate reads to build its message and
        // starting progress.
        disconnectIntent.putExtra("com.lge.wman.EXTRA_FILE_DIALOG_INCREASE_RATE", per);
        disconnectIntent.putExtra("com.lge.wman.EXTRA_FILE_DIALOG_NAME_FOR_NOTIFY", file_name);
        disconnectIntent.putExtra("com.lge.wman.EXTRA_FILE_DIALOG_CURRENT_FILE_COUNT", cur_file_num);
        disconnectIntent.putExtra("com.lge.wman.EXTRA_FILE_DIALOG_TOTAL_FILE_COUNT", max_file_num);
        disconnectIntent.putExtra("com.lge.wman.KEY_FILE_REQ_ID", id);

        disconnectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With request code 0 and FLAG_UPDATE_CURRENT, each call refreshes the extras of the same
        // pending intent, so a tap always opens the latest progress.
        return PendingIntent.getActivity(context.getApplicationContext(), 0, disconnectIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent makeDeleteIntent(Context context) {
        // Limited to this package; fileNotiDeleteReceiver, registered in notifyFileFinish,
        // receives it.
        Intent intent = new Intent(NOTIFICATION_DELETED_ACTION).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    //event
    public void onEvent(FileSendStatusEvent.Send event) {
        Logging.d(event);
        setupAndNotifyFileSend(event);
    }


    public void onEvent(ConnectionEvent.Disconnected event) {

        Logging.d(event);

        if (isFileTransferringOngoing)
        {
            stopSendFileAction();
        }
    }

    /**
     * Unlike disconnection, cancel stops the send without checking isFileTransferringOngoing.
     */
    public final void onEventAsync(FileEvent.Cancel event) {
        Logging.i("FileEvent.Cancel : " + event.toString());

        stopSendFileAction();

    }

private void stopSendFileAction() {
    // The file count comes back from the extras notifyFileTransferring stored on the builder, or 0
    // if none were set. Every file from the current one to the last counts as failed: with max 5
    // and current 3, three failures are added.
    int max_file_num = mNotifyFileTransferringBuilder.getExtras().getInt(NOTIFICATION_EXTRA_MAX);
    mFail_file_num += max_file_num - mCur_file_num + 1;
    Logging.i("FileEvent.Cancel max_file_num : " + max_file_num);
    Logging.i("FileEvent.Cancel mCur_file_num : " + mCur_file_num);
    Logging.i("FileEvent.Cancel mFail_file_num  : " + mFail_file_num);
    // Totals are updated before notifyFileFinish so the summary includes this batch.
    countResultNumber();
    showToast(mContext.getResources().getString(R.string.file_noti_result_cancel_toast_msg));
    notifyFileFinish(mContext.getResources().getString(R.string.file_noti_send_file_title), FILE_SEND_FINISH_NOTIFICATION_ID);
}


    private void countResultNumber() {
        // Called once as a batch ends, by cancel or by checkFinishNotify.
        mFail_file_show_num = mFail_file_show_num + mFail_file_num;
        mSuccess_file_show_num = mSuccess_file_show_num + mSuccess_file_num;
        Logging.i("mFail_file_num" + mFail_file_num);
        Logging.i("mSuccess_file_num" + mSuccess_file_num);
        Logging.i("mFail_file_show_num" + mFail_file_show_num);
        Logging.i("mSuccess_file_show_num" + mSuccess_file_show_num);
    }

    private void setupAndNotifyFileSend(FileSendStatusEvent.Send event) {
        int file_trans_status = event.transfer_status;
        int max_file_num = 0;
        int req_id = -1;

        ArrayList<String> arrayList = new ArrayList<>();

        try {
            LocalIntent localIntent = LocalIntent.fromPeerIntent(event.peer_intent);
            // Without the enable flag the event is ignored and the position reset, so the next
            // batch starts at file 1.
            if (localIntent == null || !localIntent.getBooleanExtra(EXTRA_SEND_FILE_NOTI_ENABLE, false)) {
                mCur_file_num = 1;
                return;
            }

            // The list size is the batch size; with no list the send is treated as a single file.
            // An exception here leaves max at 0 and the request id at -1.
            arrayList = localIntent.getStringArrayListExtra("com.lge.wman.KEY_FILE_URI_LIST");
            req_id = localIntent.getIntExtra("com.lge.wman.KEY_FILE_REQ_ID", -1);
            if (arrayList != null) {
                max_file_num = arrayList.size();
            } else {
                max_file_num = 1;
                mCur_file_num = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        String file_name = getFileName(event.file_url);
        // A null path yields no name, so the event is skipped and the position reset.
        if (file_name == null) {
            mCur_file_num = 1;
            return;
        }

        // checkAndSetFirstFile runs first and always, because it may reset the position and
        // counts. Only the first segment of the first file stamps the notification time.
        if (checkAndSetFirstFile(arrayList, event.file_url) && event.cur_segment_num == 1) {
            mNotifyFileTransferringBuilder.setWhen(System.currentTimeMillis());
        }

        // Integer percent: segment 3 of 8 gives 300 / 8 = 37.
        int increase_percent = event.cur_segment_num * 100 / event.max_segment_num;

        Logging.d("mMax_file_num :" + max_file_num);
        Logging.d("cure_file_num :" + mCur_file_num);
        Logging.d("max_segment_num :" + event.max_segment_num);
        Logging.d("mCur_segment_num :" + event.cur_segment_num);
        Logging.d("file_name :" + file_name);
        Logging.d("event.file_url :" + event.file_url);
        Logging.d("file_trans_status :" + file_trans_status);
        Logging.d("increase_percent :" + increase_percent);
        notifyForFileSending(file_trans_status, file_name, increase_percent, max_file_num, req_id);

        return;

    }

    /**
     * Returns the last element of the path, or null only when the path is null.
     */
    private String getFileName(String filePath) {
        String file_name = null;

        if (filePath != null) {
            File f = new File(filePath);

            if (f != null) {

                file_name = f.getName();
            } else {

                file_name = null;
            }
        } else {
            file_name = null;
        }

        return file_name;

    }

    private boolean checkAndSetFirstFile(ArrayList<String> arrayList, String filePath) {

        // filePath is non-null here because the caller returns earlier on a null name. Matching
        // the list's first URI restarts the numbering for a new batch.
        if (arrayList != null && filePath.equals(arrayList.get(0)))
        {
            mCur_file_num = FIRST_FILE;
        }

        if (mCur_file_num == FIRST_FILE) {
            mSuccess_file_num = 0;
            mFail_file_num = 0;
            return true;
        } else {
            return false;
        }
    }

    private void notifyForFileSending(int file_trans_status, String file_name, int increase_percent, int max_file_num, int req_id) {

        // The dialog update goes out for every status, including ones the switch below ignores.
        EventBus.getDefault().post(new FileSendDialogActivity.FileSendDialogEvent.Send(mCur_file_num, max_file_num, increase_percent, file_name));

        switch (file_trans_status) {
            // Status 201 starts the file at 0 %, 202 updates the percent, and 203 and 204 record
            // success or failure and may end the batch.
            case 201: {
                Logging.d("FILE_TRANSFER_START");
                String title = mContext.getResources().getString(R.string.file_noti_send_file_title) + " (" + mCur_file_num + "/" + max_file_num + ")";
                notifyFileTransferring(title, file_name, makeFileSendForDialogIntent(mContext, 0, file_name, mCur_file_num, max_file_num, req_id), 0, FILE_SEND_NOTIFICATION_ID, max_file_num);
                break;
            }
            case 202: {
                Logging.d("FILE_TRANSFERRING");

                String title = mContext.getResources().getString(R.string.file_noti_send_file_title) + " (" + mCur_file_num + "/" + max_file_num + ")";
                notifyFileTransferring(title, file_name, makeFileSendForDialogIntent(mContext,
                        increase_percent, file_name, mCur_file_num, max_file_num, req_id), increase_percent, FILE_SEND_NOTIFICATION_ID, max_file_num);

                break;
            }
            case 203: {
                Logging.d("FILE_TRANSFER_SUCCESS");
                ++mSuccess_file_num;
                checkFinishNotify(max_file_num);
                break;
            }
            case 204:
            {
                Logging.d("FILE_TRANSFER_FAIL");
                ++mFail_file_num;
                checkFinishNotify(max_file_num);
                break;
            }
        }

    }

    private void checkFinishNotify(int max_file_num)
    {
        // The last file ends the batch; otherwise the position moves on. With max 3, the third
        // result triggers the summary and the toast. The position is not reset here; the next
        // batch's first URI resets it.
        if (mCur_file_num >= max_file_num) {
            countResultNumber();
            notifyFileFinish(mContext.getResources().getString(R.string.file_noti_send_file_title), FILE_SEND_FINISH_NOTIFICATION_ID);
            if (mFail_file_num > 0) {
                showToast(mContext.getResources().getString(R.string.file_noti_result_failed_toast_msg));
            } else {
                showToast(mContext.getResources().getString(R.string.file_noti_result_success_toast_msg));
            }
        } else {
            ++mCur_file_num;
        }
    }

    public void notifyFileFinish(String title, int id) {
        // The text uses the running totals, not only this batch's counts.
        final String contentText = mContext.getResources().getString(R.string.file_noti_result_successful_SHORT, mSuccess_file_show_num)
                + ", " + mContext.getResources().getString(R.string.file_noti_result_failed_SHORT, mFail_file_show_num);
        // Removes the progress notification before the summary replaces it.
        mNotificationFileManager.cancel(FILE_SEND_NOTIFICATION_ID);

        isFileTransferringOngoing = false;

        // To reset the send file count to 0
        mContext.registerReceiver(fileNotiDeleteReceiver, new IntentFilter(NOTIFICATION_DELETED_ACTION));

        // The same broadcast is used for tapping and dismissing, so either one resets the totals.
        PendingIntent pendingIntent = makeDeleteIntent(mContext);

        mNotifyFileFinishBuilder
                .setSmallIcon(R.drawable.stat_sys_upload_complete)
                .setLocalOnly(true)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingIntent);

        Notification fileFinishNotification = mNotifyFileFinishBuilder.build();
        mNotificationFileManager.notify(id, fileFinishNotification);
    }

    public void notifyFileTransferring(String title, String contentText, PendingIntent pendingIntent,
                                       int increase_percent, int id, int max_file_num) {

        Bundle bundle = new Bundle();
        // The file count is kept in the notification extras so stopSendFileAction can read it back
        // from the builder.
        bundle.putInt(NOTIFICATION_EXTRA_MAX, max_file_num);
        isFileTransferringOngoing = true;

        // The same builder and id are reused, so each update replaces the ongoing notification
        // instead of adding another.
        mNotifyFileTransferringBuilder
                .setSmallIcon(R.drawable.upload_noti_ani)
                .setLocalOnly(true)
                .setContentTitle(title)
                .setColor(mContext.getApplicationContext().getResources().getColor(R.color.file_noti_progess_bg))
                .setContentText(contentText)
                .setProgress(100, increase_percent, false)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setExtras(bundle)
                .setContentInfo(increase_percent + " %");

        Notification fileTransferringNotification = mNotifyFileTransferringBuilder.build();
        mNotificationFileManager.notify(id, fileTransferringNotification);
    }

    /**
     * Unregisters itself after one delivery; notifyFileFinish registers it again each time a
     * summary is shown.
     */
    private final BroadcastReceiver fileNotiDeleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Logging.d("Delete intent");
            resetFileResultNotiValue();
            context.unregisterReceiver(this);
        }
    };

    private void resetFileResultNotiValue() {
        Logging.d();
        mFail_file_show_num = 0;
        mSuccess_file_show_num = 0;
    }

    public void showToast(final String msg) {

        // Shows the toast on the main Looper, since callers such as onEventAsync run off the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

            }

        });

    }


}
