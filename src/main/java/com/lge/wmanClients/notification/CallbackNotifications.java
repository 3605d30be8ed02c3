/*
 * Fires a notification's action or reply, and cancels notifications, for incoming message bundles.
 */
package com.lge.wmanClients.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

public interface CallbackNotifications {
	void launchTarget(Context ctx, Bundle messageBundle, Notification notification);

	void cancelNotification(Context context, Bundle message);
}
