/*
 * Starts the camera's face detection when the device reports a nonzero face limit. Each batch of
 * detected faces is mapped into preview pixels for the face view. The focus manager's handler is
 * told when faces appear or disappear. mRunning stops start from registering twice and stop from
 * stopping detection that never started, and mFaceFound limits messages to changes.
 * setFocusAreaWindow must supply the preview size before faces arrive, since the mapping scales by
 * it.
 */
package com.lge.camera.managers;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;

import com.lge.camera.components.CameraFocusFaceView;
import com.lge.camera.device.CameraManager;

/**
 * Runs the camera's face detection and draws the faces found, on cameras that detect faces.
 */
public class FocusFace {
    private final ModuleInterface mGet;
    private Handler mFocusManagerHandler = null;
    private CameraFocusFaceView mView = null;
    private boolean mRunning = false;
    private boolean mFaceFound = false;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * Every callback redraws all faces, but handler messages go out only when the found state
     * flips: a first face sends FACE_DETECTED then FACE_DRAW_START, and losing all faces sends
     * FACE_NOT_DETECTED.
     */
    private final Camera.FaceDetectionListener mFaceListener = new Camera.FaceDetectionListener() {
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            // A null or empty array counts as no face.
            boolean found = faces != null && faces.length > 0;
            if (mView != null) {
                mView.setFaces(toViewRects(faces));
            }
            if (mFocusManagerHandler != null && found != mFaceFound) {
                mFocusManagerHandler.sendEmptyMessage(found ? FocusManager.HANDLER_FACE_DETECTED_MSG : FocusManager.HANDLER_FACE_NOT_DETECTED_MSG);
                if (found) {
                    mFocusManagerHandler.sendEmptyMessage(FocusManager.HANDLER_FACE_DRAW_START);
                }
            }
            mFaceFound = found;
        }
    };

    public FocusFace(ModuleInterface moduleInterface) {
        mGet = moduleInterface;
    }

    /**
     * Faces come in the camera's -1000..1000 space and are drawn in the preview frame.
     */
    private Rect[] toViewRects(Camera.Face[] faces) {
        if (faces == null) {
            return null;
        }
        Rect[] rects = new Rect[faces.length];
        for (int i = 0; i < faces.length; i++) {
            Rect r = faces[i].rect;
            // Shifts -1000..1000 to 0..2000 and then scales; with a 1080-wide preview, left -500
            // gives 500*1080/2000 = 270, and multiplying before dividing keeps integer precision.
            rects[i] = new Rect((r.left + 1000) * mPreviewWidth / 2000, (r.top + 1000) * mPreviewHeight / 2000,
                    (r.right + 1000) * mPreviewWidth / 2000, (r.bottom + 1000) * mPreviewHeight / 2000);
        }
        return rects;
    }

    public void setFocusManagerHandler(Handler handler) {
        mFocusManagerHandler = handler;
    }

    public void setCameraFocusView(CameraFocusFaceView view) {
        mView = view;
    }

    public boolean initAFView() {
        return mView != null && mGet.getCameraDevice() != null;
    }

    public void startFaceDetection() {
        CameraManager.CameraProxy camera = mGet.getCameraDevice();
        // Without a camera, or with detection already running, nothing is done.
        if (camera == null || mRunning) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // A limit of 0 means the camera reports no face detection, so it is left off.
        if (params == null || params.getMaxNumDetectedFaces() <= 0) {
            return;
        }
        camera.getCamera().setFaceDetectionListener(mFaceListener);
        camera.getCamera().startFaceDetection();
        mRunning = true;
    }

    public void stopFaceDetection() {
        CameraManager.CameraProxy camera = mGet.getCameraDevice();
        if (camera != null && mRunning) {
            camera.getCamera().stopFaceDetection();
        }
        // The state is reset even when no camera is left, so a later start can run again and the
        // next face is reported as new.
        mRunning = false;
        mFaceFound = false;
        if (mView != null) {
            mView.setFaces(null);
        }
    }

    public void setEnableDrawRect(boolean enable) {
        if (mView != null) {
            mView.setDrawEnabled(enable);
        }
    }

    public void cancelAutoFocus() {
        CameraManager.CameraProxy camera = mGet.getCameraDevice();
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    public void unregisterCallback() {
        CameraManager.CameraProxy camera = mGet.getCameraDevice();
        if (camera != null) {
            camera.getCamera().setFaceDetectionListener(null);
        }
    }

    public void showFocus() {
        if (mView != null) {
            mView.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * startMargin is not used; only the size feeds toViewRects.
     */
    public void setFocusAreaWindow(int previewWidth, int previewHeight, int startMargin) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
    }

    /**
     * The face view lies in the preview frame, so faces need no offset for the margin.
     */
    public void setStartMargin(int startMargin) {
    }

    public void setFocusViewDegree(int degree) {
    }

    public void release() {
        // Detection is stopped and the drawn faces cleared before the view reference is dropped.
        stopFaceDetection();
        mView = null;
    }
}
