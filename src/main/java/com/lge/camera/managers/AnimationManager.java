/*
 * Fades the preview view from 30% to full opacity over 150 ms when a picture is taken, and does
 * nothing when the module returns no preview frame layout.
 */
package com.lge.camera.managers;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * The capture effect: the preview blinks dark at the shutter.
 */
public class AnimationManager extends ManagerInterfaceImpl {
    private static final long SNAPSHOT_DURATION = 150;

    public AnimationManager(ModuleInterface moduleInterface) {
        super(moduleInterface);
    }

    public void startSnapShotEffect() {
        View preview = mGet.getPreviewFrameLayout();
        if (preview != null) {
            AlphaAnimation blink = new AlphaAnimation(0.3f, 1.0f);
            blink.setDuration(SNAPSHOT_DURATION);
            preview.startAnimation(blink);
        }
    }
}
