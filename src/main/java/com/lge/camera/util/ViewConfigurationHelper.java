/*
 * Wraps the system ViewConfiguration for a context. getHelper makes a new wrapper on each call,
 * and getTouchMoveSlop returns the touch slop already scaled to the screen density, in pixels.
 */
package com.lge.camera.util;

import android.content.Context;
import android.view.ViewConfiguration;

public class ViewConfigurationHelper {
    private final ViewConfiguration mConfiguration;

    private ViewConfigurationHelper(Context context) {
        mConfiguration = ViewConfiguration.get(context);
    }

    public static ViewConfigurationHelper getHelper(Context context) {
        return new ViewConfigurationHelper(context);
    }

    public int getTouchMoveSlop() {
        return mConfiguration.getScaledTouchSlop();
    }
}
