/*
 * Turns the sensor's raw angle into 0, 90, 180 or 270, keeps it in mDegree and calls the
 * registered listener with force false whenever that step changes, while onConfigurationChanged
 * repeats mDegree with force true. Sensor callbacks start only after resume, which both stores the
 * listener and enables the sensor. pause stops the sensor but keeps the listener; unbind drops
 * both. mLocked only records the window lock set through the Activity and does not stop the degree
 * updates.
 */
package com.lge.camera.systeminput;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Follows how far the device is turned from its natural position, in steps of 90 degrees, and
 * reports each new step. The window can be locked to portrait while the views turn instead.
 */
public class OrientationManager {
    private final OrientationEventListener mEventListener;
    private OrientationChangedListener mListener = null;
    /**
     * Starts at 0, so a first reading that rounds to 0 reports nothing.
     */
    private int mDegree = 0;
    private boolean mLocked = false;

    public interface OrientationChangedListener {
        void onOrientationChanged(int degree, boolean force);
    }

    public OrientationManager(Context context) {
        mEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The unknown value comes while the device lies nearly flat; without this check
                // its -1 would round to 0 and count as a turn.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounds to the nearest multiple of 90 with ties going up: 44 gives 0, 45 gives
                // 90, and 350 gives 360, which the modulo turns back to 0.
                int degree = ((orientation + 45) / 90 * 90) % 360;
                if (degree != mDegree) {
                    mDegree = degree;
                    if (mListener != null) {
                        mListener.onOrientationChanged(degree, false);
                    }
                }
            }
        };
    }

    public void resume(OrientationChangedListener listener) {
        mListener = listener;
        // Without a usable sensor the listener is still stored, so only the forced calls from
        // onConfigurationChanged reach it.
        if (mEventListener.canDetectOrientation()) {
            mEventListener.enable();
        }
    }

    public void pause() {
        mEventListener.disable();
    }

    public void unbind() {
        mEventListener.disable();
        mListener = null;
    }

    /**
     * The views are turned again to the current degree, at once.
     */
    public void onConfigurationChanged(Configuration config) {
        // Passes the stored step even if it has not changed.
        if (mListener != null) {
            mListener.onOrientationChanged(mDegree, true);
        }
    }

    public boolean isOrientationLocked() {
        return mLocked;
    }

    public int getOrientationManagerDegree() {
        return mDegree;
    }

    public void lockOrientationPortrait(Activity activity) {
        mLocked = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void unlockOrientation(Activity activity) {
        mLocked = false;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
