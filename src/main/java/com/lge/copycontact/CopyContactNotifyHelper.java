/*
 * Drives a single notification for sending contacts. It first shows a progress state with a
 * percentage bar, then a finished state with success or failure text, and it can clear the
 * notification. Every update posts under the same id and reuses one builder, so each call replaces
 * the shown notification and keeps any settings it does not overwrite. Callers build the tap
 * targets with the two PendingIntent factories and pass them in.
 */
package com.lge.copycontact;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class CopyContactNotifyHelper {

    private Context mContext;
    private NotificationCompat.Builder mBuilder;
    /**
     * Fixed id shared by every notify and cancel call, so this helper shows at most one
     * notification at a time.
     */
    private int mNotifyId = 100;
    private NotificationManagerCompat mNotifyManager;

    /**
     * constructor
     * @param context
     */
    public CopyContactNotifyHelper(Context context) {
        mContext = context;
        mNotifyManager = NotificationManagerCompat.from(mContext);

        // This one builder lives as long as the helper, so the title set here is carried into
        // every later build.
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle(mContext.getString(R.string.wd_contact_title_sending_contacts))
                .setSmallIcon(R.drawable.upload_noti_ani)
                .setLocalOnly(true);
    }

    /**
     * Show notification that finished sending.
     * @param pIntent
     */
    public void updateNotificationComplete(PendingIntent pIntent, boolean success) {
        mBuilder.setContentText(mContext.getString(success ? R.string.copycontact_successful : R.string.wd_contact_unsuccessful_sending))
                .setProgress(0, 0, false)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.stat_sys_upload_complete)
                .setContentIntent(pIntent);
        mNotifyManager.notify(mNotifyId, mBuilder.build());
    }

    /**
     * Update notification whenever progress has changed.
     * @param pIntent
     * @param percent
     */
    public void updateProgressNotification(PendingIntent pIntent, int percent) {
        // For a percent of 45 this draws the bar at 45 of 100 and shows the text "45%".
        // Auto-cancel is turned off so that tapping during sending does not dismiss the
        // notification.
        mBuilder.setProgress(100, percent, false)
                .setAutoCancel(false)
                .setContentIntent(pIntent)
                .setContentText(String.valueOf(percent) + "%")
                .setSmallIcon(R.drawable.upload_noti_ani)
                .setLocalOnly(true);
        mNotifyManager.notify(mNotifyId, mBuilder.build());
    }

    /**
     * Launch CopyPopupActivity when user clicked notification after failing sending.
     * @return the intent to call CopyPopupActivity.
     */
    public PendingIntent getSendFailPopupPendingIntent() {
        Intent intent = new Intent(mContext, CopyPopupActivity.class);
        intent.setAction(CopyContactUtils.sNOT_COMPLETED_NOTICE_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // FLAG_ONE_SHOT lets this pending intent fire only once. It uses the same request code 0
        // as the progress intent, but the different action keeps the two apart.
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    public PendingIntent getProgressPendingIntent(int progress){
        Intent intent = new Intent(mContext, CopyPopupActivity.class);
        intent.setAction(CopyContactUtils.sSEND_PROGRESS_ACTION);
        intent.putExtra(CopyContactUtils.sPROGRESS_EXTRA, progress);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // FLAG_CANCEL_CURRENT discards any existing matching pending intent, so the new progress
        // extra is delivered instead of an old value.
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    }
    
    public void clearNotify(){
    	mNotifyManager.cancel(mNotifyId);
    }
}
