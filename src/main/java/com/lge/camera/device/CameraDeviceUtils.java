package com.lge.camera.device;

import android.app.Activity;
import android.hardware.Camera;

public class CameraDeviceUtils {
    /**
     * The next release of the device keeps it open, so a module change does not reopen it.
     */
    public static void keepCameraDevice() {
        CameraManager.keepNextRelease();
    }

    /**
     * The JPEG rotation for a device turned degree from its natural position: the sensor's
     * mounting plus the turn, against it for a front camera, which the picture mirrors.
     */
    public static int getJpegOrientation(Activity activity, int degree, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            return degree;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - degree + 360) % 360;
        }
        return (info.orientation + degree) % 360;
    }

    public static void setEnable3ALocks(CameraManager.CameraProxy device, boolean aeLock, boolean awbLock) {
        if (device == null) {
            return;
        }
        Camera.Parameters params = device.getParameters();
        if (params == null) {
            return;
        }
        if (params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(aeLock);
        }
        if (params.isAutoWhiteBalanceLockSupported()) {
            params.setAutoWhiteBalanceLock(awbLock);
        }
        device.getCamera().setParameters(params);
    }
}
