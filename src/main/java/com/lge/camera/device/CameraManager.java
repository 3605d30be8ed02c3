package com.lge.camera.device;

import android.hardware.Camera;
import android.os.Handler;

import com.lge.camera.util.CamLog;

/**
 * Opens and releases android.hardware.Camera devices and wraps each in a CameraProxy, whose
 * callbacks arrive on the handler the caller names.
 */
public class CameraManager {
    private static CameraProxy sKeptDevice = null;
    private static boolean sKeepNextRelease = false;

    public interface CameraShutterCallback {
        void onShutter(CameraProxy camera);
    }

    public interface CameraPictureCallback {
        void onPictureTaken(byte[] data, CameraProxy camera);
    }

    public interface CameraAFCallback {
        void onAutoFocus(boolean focused, CameraProxy camera);
    }

    /**
     * Returns null when the device cannot be opened. A device kept by the last release is handed
     * back when it is the same camera, and released otherwise.
     */
    public static CameraProxy openCamera(int cameraId) {
        if (sKeptDevice != null) {
            CameraProxy kept = sKeptDevice;
            sKeptDevice = null;
            if (kept.getCameraId() == cameraId) {
                return kept;
            }
            kept.getCamera().release();
        }
        try {
            Camera camera = Camera.open(cameraId);
            return camera == null ? null : new CameraProxy(camera, cameraId);
        } catch (RuntimeException e) {
            CamLog.e("CameraApp", "camera open failed : " + cameraId, e);
            return null;
        }
    }

    /**
     * After keepNextRelease the device stays open for the next openCamera.
     */
    public static void releaseCamera(CameraProxy device) {
        if (device == null) {
            return;
        }
        if (sKeepNextRelease) {
            sKeepNextRelease = false;
            sKeptDevice = device;
            return;
        }
        device.getCamera().release();
    }

    static void keepNextRelease() {
        sKeepNextRelease = true;
    }

    public static class CameraProxy {
        private final Camera mCamera;
        private final int mCameraId;

        CameraProxy(Camera camera, int cameraId) {
            mCamera = camera;
            mCameraId = cameraId;
        }

        public Camera getCamera() {
            return mCamera;
        }

        public int getCameraId() {
            return mCameraId;
        }

        /**
         * Null when the device refuses, for example after it was released.
         */
        public Camera.Parameters getParameters() {
            try {
                return mCamera.getParameters();
            } catch (RuntimeException e) {
                CamLog.e("CameraApp", "getParameters failed", e);
                return null;
            }
        }

        public void takePicture(final Handler handler, final CameraShutterCallback shutter, final CameraPictureCallback raw,
                final CameraPictureCallback postview, final CameraPictureCallback jpeg) {
            Camera.ShutterCallback shutterCallback = shutter == null ? null : new Camera.ShutterCallback() {
                public void onShutter() {
                    post(handler, new Runnable() {
                        public void run() {
                            shutter.onShutter(CameraProxy.this);
                        }
                    });
                }
            };
            if (postview == null) {
                mCamera.takePicture(shutterCallback, wrap(handler, raw), wrap(handler, jpeg));
            } else {
                mCamera.takePicture(shutterCallback, wrap(handler, raw), wrap(handler, postview), wrap(handler, jpeg));
            }
        }

        /**
         * A null callback starts focusing with nothing to report.
         */
        public void autoFocus(final Handler handler, final CameraAFCallback callback) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(final boolean focused, Camera camera) {
                    if (callback != null) {
                        post(handler, new Runnable() {
                            public void run() {
                                callback.onAutoFocus(focused, CameraProxy.this);
                            }
                        });
                    }
                }
            });
        }

        public void cancelAutoFocus() {
            try {
                mCamera.cancelAutoFocus();
            } catch (RuntimeException e) {
                CamLog.w("CameraApp", "cancelAutoFocus failed", e);
            }
        }

        private Camera.PictureCallback wrap(final Handler handler, final CameraPictureCallback callback) {
            if (callback == null) {
                return null;
            }
            return new Camera.PictureCallback() {
                public void onPictureTaken(final byte[] data, Camera camera) {
                    post(handler, new Runnable() {
                        public void run() {
                            callback.onPictureTaken(data, CameraProxy.this);
                        }
                    });
                }
            };
        }

        private static void post(Handler handler, Runnable runnable) {
            if (handler != null) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
        }
    }
}
