package com.lge.camera.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;

/**
 * Decides whether the camera may be entered: a camera must exist and the device policy must not
 * have disabled it. A passed check is remembered until setEnterCheckComplete(false) (onPause).
 */
public class CheckStatusManager {
    private static boolean sEnterCheckComplete = false;

    public static boolean checkEnterApplication(Activity activity, boolean isResume) {
        if (isResume && sEnterCheckComplete) {
            return true;
        }
        boolean enter = true;
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            CamLog.w("CameraApp", "camera is disabled by the device policy");
            enter = false;
        } else if (Camera.getNumberOfCameras() == 0) {
            CamLog.w("CameraApp", "no camera on this device");
            enter = false;
        }
        sEnterCheckComplete = enter;
        return enter;
    }

    public static void setEnterCheckComplete(boolean complete) {
        sEnterCheckComplete = complete;
    }

    public static void checkCameraOut(Activity activity) {
        CamLog.d("CameraApp", "checkCameraOut : finish");
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
