package com.lge.camera.managers;

import android.view.KeyEvent;

/**
 * Tells a long press of a volume key from a short one.
 */
public class KeyManager extends ManagerInterfaceImpl {
    private boolean mVolumeLongKeyPressed = false;

    public KeyManager(ModuleInterface moduleInterface) {
        super(moduleInterface);
    }

    public boolean isVolumeLongKeyPressed() {
        return mVolumeLongKeyPressed;
    }

    /**
     * True for the first repeat of a held key, which makes the press a long one.
     */
    public boolean onVolumeKeyDown(KeyEvent event) {
        if (event.getRepeatCount() > 0 && !mVolumeLongKeyPressed) {
            mVolumeLongKeyPressed = true;
            return true;
        }
        return false;
    }

    public void onVolumeKeyUp() {
        mVolumeLongKeyPressed = false;
    }
}
