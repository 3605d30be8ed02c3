/*
 * Draws the focus rectangle from the camera's continuous-focus move callback. It shows focusing
 * when the lens starts and success when it stops, then is hidden 500 ms later by a runnable posted
 * on the focus manager's handler. Nothing is drawn while a face is detected or invisibility is
 * set, and each new move cancels a pending hide. The callback is active from registerCallback
 * until unregisterCallback. The rectangle follows the preview size from setFocusAreaWindow unless
 * it is set directly.
 */
package com.lge.camera.managers;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;

import com.lge.camera.components.CameraFocusNormalView;
import com.lge.camera.device.CameraManager;

/**
 * Shows continuous focus at work: the centre rectangle appears while the lens moves and shows
 * the result briefly when it stops. A detected face or an invisible request hides it.
 */
public class FocusMove {
    /**
     * Milliseconds the success state stays before mHideRunnable hides it.
     */
    private static final long RESULT_SHOW_TIME = 500;
    /**
     * Read on each show, so a change from setFocusRectangle or initFocusRectangle takes effect at
     * the next callback.
     */
    public Rect mFocusRect = new Rect();
    private final ModuleInterface mGet;
    private Handler mFocusManagerHandler = null;
    private CameraFocusNormalView mView = null;
    private boolean mFaceDetected = false;
    private boolean mInvisible = false;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private final Runnable mHideRunnable = new Runnable() {
        public void run() {
            hideFocus();
        }
    };
    private final Camera.AutoFocusMoveCallback mMoveCallback = new Camera.AutoFocusMoveCallback() {
        public void onAutoFocusMoving(boolean start, Camera camera) {
            // Without a handler the delayed hide could not be posted, so nothing is shown either.
            if (mFocusManagerHandler == null || mView == null || mFaceDetected || mInvisible) {
                return;
            }
            // Cancelling first stops an earlier hide from clearing the rectangle this callback
            // shows.
            mFocusManagerHandler.removeCallbacks(mHideRunnable);
            if (start) {
                mView.showFocus(mFocusRect, CameraFocusNormalView.STATE_FOCUSING);
            } else {
                mView.showFocus(mFocusRect, CameraFocusNormalView.STATE_SUCCESS);
                mFocusManagerHandler.postDelayed(mHideRunnable, RESULT_SHOW_TIME);
            }
        }
    };

    public FocusMove(ModuleInterface moduleInterface) {
        mGet = moduleInterface;
    }

    /**
     * The rectangle takes the middle quarter of the preview.
     */
    public void initFocusRectangle() {
        // For a 1920x1080 preview this gives 720,405 to 1200,675: half the width and half the
        // height, centred.
        mFocusRect.set(mPreviewWidth * 3 / 8, mPreviewHeight * 3 / 8, mPreviewWidth * 5 / 8, mPreviewHeight * 5 / 8);
    }

    public void setFocusManagerHandler(Handler handler) {
        mFocusManagerHandler = handler;
    }

    public void setCameraFocusView(CameraFocusNormalView view) {
        mView = view;
    }

    public boolean initAFView() {
        return mView != null && mGet.getCameraDevice() != null;
    }

    public void registerCallback() {
        CameraManager.CameraProxy camera = mGet.getCameraDevice();
        if (camera != null) {
            camera.getCamera().setAutoFocusMoveCallback(mMoveCallback);
        }
    }

    public void unregisterCallback() {
        CameraManager.CameraProxy camera = mGet.getCameraDevice();
        if (camera != null) {
            camera.getCamera().setAutoFocusMoveCallback(null);
        }
    }

    public void cancelAutoFocus() {
        CameraManager.CameraProxy camera = mGet.getCameraDevice();
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    public void hideFocus() {
        if (mView != null) {
            mView.hideFocus();
        }
    }

    public void showFocus() {
        if (mView != null && !mInvisible && !mFaceDetected) {
            mView.showFocus(mFocusRect, CameraFocusNormalView.STATE_FOCUSING);
        }
    }

    public void setFaceDetected(boolean detected) {
        mFaceDetected = detected;
    }

    public void setFocusRectangle(int left, int top, int right, int bottom) {
        mFocusRect.set(left, top, right, bottom);
    }

    public void setFocusAreaWindow(int previewWidth, int previewHeight, int startMargin) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        // Recomputes the centre rectangle, replacing any rectangle set through setFocusRectangle.
        initFocusRectangle();
    }

    /**
     * Only the pending hide is cancelled; a rectangle already shown stays on screen.
     */
    public void releaseHandlerBeforeTakePicture() {
        if (mFocusManagerHandler != null) {
            mFocusManagerHandler.removeCallbacks(mHideRunnable);
        }
    }

    public void setFocusInVisible(boolean invisible) {
        mInvisible = invisible;
        // Turning invisible hides at once; turning visible again shows nothing until the next move
        // or showFocus.
        if (invisible) {
            hideFocus();
        }
    }

    public void setFocusViewDegree(int degree) {
    }

    public void release() {
        // Cancels the pending hide before the view is dropped.
        releaseHandlerBeforeTakePicture();
        mView = null;
    }
}
