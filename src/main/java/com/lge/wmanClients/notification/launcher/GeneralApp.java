/*
 * Default Launcher: finds the active status-bar notification whose package equals the packageName
 * in the message and passes it, with the message, to CallbackNotificationsImp.launchTarget.
 */
package com.lge.wmanClients.notification.launcher;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.lge.wmanClients.notification.CallbackNotifications;
import com.lge.wmanClients.notification.CallbackNotificationsImp;

public class GeneralApp implements Launcher {
    private static final String T = "GeneralApp: ";

    private CallbackNotifications mCallbackNotifications = new CallbackNotificationsImp();

    @Override
    public void launch(Context context, Bundle message,
                       StatusBarNotification[] sbn) {
        Log.v("notification", T + "launch");
        // A null array returns without launching. An empty array or no matching package still
        // launches, passing a null notification.
        if (sbn == null)
            return;
        String packageName = message.getString("packageName", "");
        Notification n = null;
        for (StatusBarNotification s : sbn) {
            String name = s.getPackageName();
            // The comparison is case-sensitive, and only the first match is used even if that
            // package has several notifications posted.
            if (null != name && packageName.equals(name)) {
                n = s.getNotification();

                break;
            }
        }
        mCallbackNotifications.launchTarget(context, message, n);
    }

}
