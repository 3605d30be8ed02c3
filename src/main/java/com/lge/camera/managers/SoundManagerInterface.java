/*
 * Declares host services offered to SoundManager: the app context, setting and preference lookup,
 * and posting or removing UI-thread runnables.
 */
package com.lge.camera.managers;

import android.content.Context;

public interface SoundManagerInterface {
    Context getAppContext();

    String getCurSettingValue(String key);

    Object getListPreference(String key);

    void removePostRunnable(Object runnable);

    void runOnUiThread(Object runnable);
}
