/*
 * Registers three receivers on the activity and keeps them in a list so unregisterReceivers can
 * remove exactly those and empty it. Each receiver acts through ReceiverInterface: the finish
 * broadcast closes the activity, a battery change at or below the minimum while unplugged enters
 * low battery status and closes it, and a storage mount, unmount or eject hides toasts and
 * rechecks storage. Calling registerAllReceiver twice without unregisterReceivers in between
 * registers every receiver twice.
 */
package com.lge.camera.systeminput;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lge.camera.util.CamLog;

import java.util.ArrayList;

/**
 * The camera's receivers: the watch ending the remote shutter, a low battery, and storage coming
 * and going.
 */
public class BroadCastReceiverManager {
    public static final String ACTION_FINISH_REMOTESHUTTER = "com.lge.camera.remoteshutter.finish";
    /**
     * CameraConstants.MINIMUM_BATTERY_LEVEL: at this percentage or less the camera stops.
     */
    private static final int MINIMUM_BATTERY_LEVEL = 5;
    private final ArrayList<BroadcastReceiver> mReceivers = new ArrayList<>();

    /**
     * type is the module kind; every kind takes the same receivers.
     */
    public void registerAllReceiver(final ReceiverInterface activity, int type) {
        // The finish broadcast closes the activity with no further checks.
        register(activity, new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                CamLog.d("CameraApp", "remote shutter finished by the watch");
                activity.getActivity().finish();
            }
        }, new IntentFilter(ACTION_FINISH_REMOTESHUTTER));
        register(activity, new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                // Scale defaults to 100, so when it is missing the level is read directly as a
                // percentage.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // Example: level 4 of scale 80 gives 4*100/80 = 5 by integer division, at the
                // limit, so an unplugged phone finishes; level -1 means no level was sent and is
                // ignored, and any plugged source skips the check.
                if (level >= 0 && plugged == 0 && level * 100 / scale <= MINIMUM_BATTERY_LEVEL) {
                    activity.enterLowBatteryStatus();
                    activity.getActivity().finish();
                }
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        IntentFilter media = new IntentFilter();
        media.addAction(Intent.ACTION_MEDIA_MOUNTED);
        media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        media.addAction(Intent.ACTION_MEDIA_EJECT);
        // Storage broadcasts carry a file: data URI, and a filter without a data scheme would
        // match none of them.
        media.addDataScheme("file");
        register(activity, new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                CamLog.d("CameraApp", "storage changed : " + intent.getAction());
                activity.hideAllToast();
                activity.checkStorage(1, 0);
            }
        }, media);
    }

    private void register(ReceiverInterface activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.getActivity().registerReceiver(receiver, filter);
        // Keeping each receiver is what lets unregisterReceivers remove it later.
        mReceivers.add(receiver);
    }

    public void unregisterReceivers(ReceiverInterface activity) {
        for (BroadcastReceiver receiver : mReceivers) {
            activity.getActivity().unregisterReceiver(receiver);
        }
        // Clearing makes a repeated call do nothing and lets registration start afresh.
        mReceivers.clear();
    }
}
