package com.lge.camera.systeminput;

import android.app.Activity;

/**
 * What the system broadcasts change in the camera activity.
 */
public interface ReceiverInterface {
    Activity getActivity();

    void enterLowBatteryStatus();

    boolean checkStorage(int checkType, int storage);

    void hideAllToast();
}
