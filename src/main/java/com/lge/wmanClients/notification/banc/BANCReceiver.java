/*
 * Turns broadcast requests into preference changes. Each of four actions switches either general
 * notification forwarding or incoming-call forwarding on or off. The new state is written both
 * through a Utils.PREFERENCE setter and under a local preference key, so the two stores stay in
 * step.
 */
package com.lge.wmanClients.notification.banc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.wmanClients.notification.utils.Utils;

public class BANCReceiver extends BroadcastReceiver {

    private static final String TURN_ON_NOTIFICATION = "com.lge.wman.request_turn_on_notification";
    private static final String TURN_OFF_NOTIFICATION = "com.lge.wman.request_turn_off_notification";

    private static final String TURN_ON_CALL = "com.lge.wman.request_turn_on_call_notification";
    private static final String TURN_OFF_CALL = "com.lge.wman.request_turn_off_call_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Actions that match none of the four constants are ignored. A null action also matches
        // none, because equals is called on the constant rather than on the action.
        if (TURN_ON_NOTIFICATION.equals(action)) {
            notificationSwitch(context, true);
        } else if (TURN_OFF_NOTIFICATION.equals(action)) {
            notificationSwitch(context, false);
        } else if (TURN_ON_CALL.equals(action)) {
            callSwitch(context, true);
        } else if (TURN_OFF_CALL.equals(action)) {
            callSwitch(context, false);
        }
    }

    private void notificationSwitch(Context c, boolean on) {
        Utils.PREFERENCE.setNotificationSwitch(c, on);
        Utils.PREFERENCE.setLocalPreference(c, "wm/notification_action_switch", on);
    }
    private void callSwitch(Context c, boolean on) {
        Utils.PREFERENCE.setIncomingCallSwitch(c, on);
        Utils.PREFERENCE.setLocalPreference(c, "wm/com.lge.app.calllink", on);
    }

}
