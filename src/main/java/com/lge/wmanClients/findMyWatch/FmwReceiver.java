/*
 * Turns R_PLAY and R_STOP broadcasts into explicit starts of FmwService that carry S_PLAY or
 * S_STOP. Any other action, R_DISMISS included, is only logged.
 */
package com.lge.wmanClients.findMyWatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FmwReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("FmwReceiver", "onReceive() : action = " + action);

        Intent serviceIntent = new Intent();
        // setClass makes the intent explicit, so only FmwService is started, whatever the action.
        serviceIntent.setClass(context, FmwService.class);
        if (FmwContants.ACTION_R_STOP.equals(action)) {
            serviceIntent.setAction(FmwContants.ACTION_S_STOP);
            context.startService(serviceIntent);
        } else if (FmwContants.ACTION_R_PLAY.equals(action)) {
            serviceIntent.setAction(FmwContants.ACTION_S_PLAY);
            context.startService(serviceIntent);
        }
    }
}
