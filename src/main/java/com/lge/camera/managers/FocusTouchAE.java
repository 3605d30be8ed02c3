/*
 * Replaces touch auto focus with metering only: the tapped area becomes the metering area when
 * supported, and success is reported at once. FocusTouch's rectangle, sound and release timing
 * then follow with no lens movement, and cancelAutoFocus does nothing.
 */
package com.lge.camera.managers;

import android.hardware.Camera;

import com.lge.app.remoteshutter.R;
import com.lge.camera.device.CameraManager;

import java.util.ArrayList;

/**
 * For a camera without focus control: a tap only meters exposure on the point.
 */
public class FocusTouchAE extends FocusTouch {
    public FocusTouchAE(ModuleInterface moduleInterface) {
        super(moduleInterface);
    }

    protected void startFocus(CameraManager.CameraProxy camera, Camera.Parameters params, ArrayList<Camera.Area> areas, boolean takePicture) {
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(areas);
            mGet.setParameters(params);
        }
        onFocusResult(true, takePicture);
    }

    public int getTouchGuideRes() {
        return R.drawable.focus_touch_ae;
    }

    public void cancelAutoFocus() {
    }
}
