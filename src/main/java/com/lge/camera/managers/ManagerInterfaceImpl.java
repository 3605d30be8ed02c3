package com.lge.camera.managers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Base of the module's managers: the module calls each lifecycle step on all of them, and a
 * manager overrides the steps it needs.
 */
public class ManagerInterfaceImpl {
    protected ModuleInterface mGet;

    public ManagerInterfaceImpl(ModuleInterface moduleInterface) {
        mGet = moduleInterface;
    }

    public void init() {
    }

    public void onResumeAfter() {
    }

    public void onPauseBefore() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onChangeModuleAfter() {
    }

    public void onCameraSwitchingStart() {
    }

    public void onCameraSwitchingEnd() {
    }

    /**
     * Turns the manager's views for a device turned degree clockwise.
     */
    public void setRotateDegree(int degree, boolean animation) {
    }

    public void setDegree(int degree, boolean animation) {
        setRotateDegree(degree, animation);
    }

    public int getOrientationDegree() {
        return mGet.getOrientationDegree();
    }

    public Context getAppContext() {
        return mGet.getAppContext();
    }

    public Activity getActivity() {
        return mGet.getActivity();
    }
}
