/*
 * Calls the settings code makes into the activity: context, handler and orientation, posting and
 * cancelling UI work, and reporting menu shows, removals and chosen values back.
 */
package com.lge.camera.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * What the settings need from the camera activity.
 */
public interface SettingInterface {
    Activity getActivity();

    Context getAppContext();

    Handler getHandler();

    int getOrientationDegree();

    boolean isPaused();

    void postOnUiThread(Object runnable, long delayMillis);

    void removePostRunnable(Object runnable);

    void setQuickButtonSelected(int buttonId, boolean selected);

    void onShowSettingEnd();

    void onRemoveSettingEnd();

    void childSettingMenuClicked(String key, String value);

    void removeSettingMenu(boolean backKey);

    boolean checkModuleValidate(int checkType);
}
