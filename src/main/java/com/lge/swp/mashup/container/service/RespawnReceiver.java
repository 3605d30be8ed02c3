/*
 * Restarts the web app container when the respawn alarm scheduled by LifecycleManager.terminate
 * fires. Only ACTION_START is handled, and only while WatchLink reports a connection;
 * WebAppManager.getInstanceInternal is then called and its return value discarded.
 */
package com.lge.swp.mashup.container.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.swp.mashup.container.WebAppManager;
import com.lge.swp.mashup.container.util.WatchLink;

public class RespawnReceiver extends BroadcastReceiver {
    private static final String TAG = "RespawnReceiver";

    /**
     * Action set on the alarm intent by LifecycleManager; any other action is logged and dropped.
     */
    public static final String ACTION_START = "com.lge.wman.start";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        Log.i(TAG, "onReceive action=" + action);
        if (ACTION_START.equals(action)) {
            handleActionRespawn(context, intent);
        }
    }

    private void handleActionRespawn(Context context, Intent intent) {
        Log.i(TAG, "Respawn WebAppManager");

        WatchLink link = WatchLink.getInstance(context.getApplicationContext());
        // Without a connection the message is dropped, and no later respawn is scheduled here.
        if (link.isConnected()) {
            WebAppManager.getInstanceInternal(context.getApplicationContext());
        } else {
            Log.d(TAG, "WatchLink is not connected. ignore this message");
        }
    }
}
