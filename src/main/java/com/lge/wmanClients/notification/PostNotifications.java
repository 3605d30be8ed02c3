/*
 * Contract for posting and removing notifications, given either a StatusBarNotification or an
 * explicit tag, id and contexts, plus passing in the current notification ranking.
 */
package com.lge.wmanClients.notification;

import android.app.Notification;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public interface PostNotifications {
	public void post(Context phoneContext, StatusBarNotification sbn);

	public void remove(Context phoneContext, StatusBarNotification sbn);

	public void post(Context mPhoneContext, Context mOrgContext, String tag, int id, Notification notification);

	public void remove(Context mPhoneContext, Context mOrgContext, boolean removeAll, String tag, int id);

	public void setRanking(NotificationListenerService.Ranking ranking);
}
