/*
 * Contract for opening a forwarded notification's target from the request bundle and the active
 * status-bar notifications.
 */
package com.lge.wmanClients.notification.launcher;

import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

public interface Launcher {
    public void launch(Context context, Bundle message, StatusBarNotification[] sbn);
}
