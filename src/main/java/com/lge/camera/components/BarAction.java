/*
 * Callbacks a settings bar uses to reach its host: posting and removing UI-thread runnables,
 * finding views, reading and writing bar settings, and reporting orientation and pause state.
 */
package com.lge.camera.components;

import android.view.View;

public interface BarAction {
    void postOnUiThread(Runnable runnable, long j);

    void rotateSettingBar(int i, int i2, boolean z);

    void updateAllBars(int i, int i2);

    void resetBarDisappearTimer(int i, int i2);

    void removePostRunnable(Object obj);

    View findViewById(int i);

    String getBarSettingValue(String str);

    String getSettingValue(String str);

    boolean isPaused();

    int getPixelFromDimens(int i);

    boolean setBarSetting(String str, String str2, boolean z);

    void runOnUiThread(Runnable runnable);

    int getOrientationDegree();
}
