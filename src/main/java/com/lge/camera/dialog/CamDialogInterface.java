/*
 * Callback surface a host screen implements so the dialog classes can reach the activity,
 * settings, storage, orientation and UI thread without depending on it directly. DialogManager and
 * each RotateDialog subclass keep it as mGet and call back through it.
 */
package com.lge.camera.dialog;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.view.View;

public interface CamDialogInterface {
    Activity getActivity();

    int getCameraId();

    void showToast(String message, long duration);

    void runOnUiThread(Object runnable);

    void postOnUiThread(Object runnable, long delay);

    Handler getHandler();

    void removePostRunnable(Object runnable);

    void doInitSettingOrder();

    void playSound(int soundId, int repeat);

    String getSettingValue(String key);

    void setSetting(String key, String value, boolean save);

    void updateIndicator(int indicatorId, int value, boolean visible);

    View findViewById(int id);

    Context getAppContext();

    /**
     * DeleteRotatableDialog's OK button calls this. The cancel counterpart below runs from that
     * dialog's cancel button, its back-cover touch and its onDismiss.
     */
    void doOkClickInDeleteConfirmDialog();

    void doCancelClickInDeleteConfirmDialog();

    boolean isPaused();

    int getCameraState();

    /**
     * DialogManager reads this when a rotatable dialog is shown and on configuration change, then
     * pushes the value to every stored dialog.
     */
    int getOrientationDegree();

    /**
     * Each dialog's create inflates its layout through this. Only MassStorageRotatableDialog
     * checks the result for null.
     */
    View inflateView(int layoutId);

    void onDialogShowing();

    void onDialogDismiss();

    String getCurDir();

    boolean isOrientationLocked();

    void setButtonEnable(int buttonId, boolean enable, boolean dim);

    Location getCurLocation();

    int getDisplayOrientation();

    Location getCurrentLocation();

    void showDialog(int id);

    long getFreeSpace(int storage);

    boolean checkStorage(int checkType, int storage);

    void setSettingMenuEnable(String key, boolean enable);

    String getStorageDir(int storage);

    boolean isConfigChanging();
}
