/*
 * Declares what a remote-shutter component needs from its host: the activity and app context,
 * current settings, orientation and camera ID, pause and intent state, back-key and timer-shot
 * actions, dialog and menu removal, preview-callback control, and posting runnables to the UI
 * thread.
 */
package com.lge.camera.managers;

import android.app.Activity;
import android.content.Context;

public interface RemoteShutterInterface {
    void doBackKey();

    boolean doTimerShotByRemoteShutter();

    Activity getActivity();

    Context getAppContext();

    String getCurSettingValue(String key);

    int getOrientationDegree();

    int getSharedPreferenceCameraId();

    boolean isPaused();

    boolean isRemoteShutterIntent();

    boolean isRotateDialogVisible();

    void removePostRunnable(Object runnable);

    void removeRotateDialog();

    void removeSettingMenu(boolean flag);

    void resetPreviewBuffer();

    void runOnUiThread(Object runnable);

    void setPreviewCallback(boolean enable);
}
