/*
 * Shows and removes the copy notification, always under id 0, so any instance can cancel what
 * another instance posted. showProgress posts an entry that opens the popup activity with the copy
 * action. showFailure switches the same builder to the completed icon and the unsuccessful text,
 * opening the popup with the fail action. cancel, clear and dismiss each cancel id 0.
 */
package com.lge.copyevents;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class CopyNotification {

	private Context context;

	/**
	 * Never changed, so every instance posts and cancels the same notification.
	 */
	private int notificationId = 0;

	private NotificationCompat.Builder builder;
	
    private NotificationManager notificationManager;


	public CopyNotification(Context context) {
		this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The builder is reused; showProgress restores the title, icon and text that showFailure
		// changes on the same instance.
		this.builder = new NotificationCompat.Builder(context);
		this.builder.setSmallIcon(R.drawable.upload_noti_ani);
		this.builder.setLocalOnly(true);
		this.builder.setContentTitle(context.getString(R.string.sending_events_ing));
	}

	/**
	 * Used only by showFailure. The title and icon it sets stay on the builder until showProgress
	 * runs.
	 */
	private void setSendingState() {
		builder.setContentTitle(context.getString(R.string.sending_event));
		builder.setSmallIcon(R.drawable.stat_sys_upload_complete);
	}


    public void cancel() {
        notificationManager.cancel(notificationId);
    }

	public void showProgress() {
		Intent intent = new Intent(context, CopyPopupActivity.class);
		intent.setAction("com.lge.WatchManager.intent.action.CALENDAR_COPY_AND_SYNC");
		// Request code 0 is shared with showFailure; the intents differ in action, so each gets
		// its own PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setSmallIcon(R.drawable.upload_noti_ani).setContentTitle(context.getString(R.string.sending_events_ing)).setContentText(null);
		// setProgress(0, 0, false) shows no progress bar, and setAutoCancel(false) keeps the entry
		// after it is tapped.
		builder.setProgress(0, 0, false).setAutoCancel(false).setContentIntent(contentIntent);
		notificationManager.notify(notificationId, builder.build());
	}

    public void showFailure() {
		setSendingState();
		Intent intent = new Intent(context, CopyPopupActivity.class);
		intent.setAction("com.lge.WatchManager.intent.action.CALENDAR_FAIL");
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setProgress(0, 0, false).setAutoCancel(false).setContentIntent(contentIntent).setContentText(context.getString(R.string.unsuccessful));
		notificationManager.notify(notificationId, builder.build());
	}

	public void clear() {
		notificationManager.cancel(notificationId);
	}

	public void dismiss() {
		notificationManager.cancel(notificationId);
	}

}
