/*
 * Reads and writes notification settings in two SharedPreferences stores: the "notification_pref"
 * file opened in multi-process mode, and the store returned by Properties.fromLocalNotiClient.
 * setupNotificationPreference starts a service in the com.lge.wman package whenever the
 * initialized flag in the first store is not true. The cloud-link and notification switches read
 * as false when unset.
 */
package com.lge.wman.builtInNotificationProperty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;

public class NotificationPreference {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this object, which holds no state of its own.
     */
    private static NotificationPreference sInstance = new NotificationPreference();

    private static final String NOTIFICATION_INITIALIZED = "notification_initialized";

    private static final String NOTIFICATION_PREFERENCES = "notification_pref";

    private static final String NOTIFICATION_CLOUD_LINK_DISABLED_ON_USER_DISCONNECTED = "disabledCloudLinkByUserDisconnect";

    /**
     * MODE_MULTI_PROCESS makes getSharedPreferences reload the file, so values written by another
     * process are seen.
     */
    private static final int MULTI = Context.MODE_MULTI_PROCESS;

    public static NotificationPreference getInstance() {
        return sInstance;
    }

    public void setupNotificationPreference(Context context) {
        // Each call made while the flag is unset starts the service again, so repeated calls
        // before initialization finishes send repeated start requests.
        if (!isNotificationPreferenceInitialized(context)) {
            Logging.i("start AppListService for Notification.");

            Intent intent = new Intent("com.lge.wmanClient.notification.init.appslist");
            intent.setPackage("com.lge.wman");
            context.startService(intent);
        }
    }

    private boolean isNotificationPreferenceInitialized(Context context) {
        return context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI).getBoolean(NOTIFICATION_INITIALIZED,
                false);
    }

    public boolean isEnableCloudLink(Context context) {
        SharedPreferences preferences = Properties.fromLocalNotiClient(context);
        return preferences.getBoolean("notification_cloud_checkbox", false);
    }

    public boolean isEnableNotification(Context context) {
        SharedPreferences preferences = Properties.fromLocalNotiClient(context);
        return preferences.getBoolean("notification_action_switch", false);
    }

    public void setOffCloudLink(Context context) {
        SharedPreferences preferences = Properties.fromLocalNotiClient(context);
        preferences.edit().putBoolean("notification_cloud_checkbox", false).apply();
    }

    public static final String NOTIFICATION_ONE_NUMBER = "notification_one_number";

    public void setOneNumberServiceOff(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        preferences.edit().putBoolean(NOTIFICATION_ONE_NUMBER, false).apply();

        // Sent after the one-number preference is stored as false, as an implicit intent with only
        // an action, so any receiver registered for that action gets it.
        Intent disconnectOnenumberIntent = new Intent();
        disconnectOnenumberIntent.setAction("lgt.call.intent.action.DISCONNECT_ONENUMBER");
        context.sendBroadcast(disconnectOnenumberIntent);

        Log.d("OneNumber", "setOneNumberServiceOff");
    }

    /**
     * Only records this flag in the notification client store; the cloud checkbox value itself is
     * left unchanged.
     */
    public void disableCloudLinkOnUserDisconnected(Context context) {
        SharedPreferences preferences = Properties.fromLocalNotiClient(context);
        preferences.edit().putBoolean(
                NOTIFICATION_CLOUD_LINK_DISABLED_ON_USER_DISCONNECTED, true)
                .apply();
    }
}
