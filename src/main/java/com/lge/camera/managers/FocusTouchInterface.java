/*
 * Gives callers one set of calls for tap focus, whichever class is behind it. The view, handler
 * and preview size are set first, then startFocusByTouchPress starts a tap. The release and cancel
 * methods end a tap early or clear pending work before a picture is taken.
 */
package com.lge.camera.managers;

import android.os.Handler;

import com.lge.camera.components.CameraFocusNormalView;
import com.lge.camera.util.HandlerRunnable;

/**
 * Focus on a tapped point: FocusTouch focuses there, FocusTouchAE only meters there.
 */
public interface FocusTouchInterface {
    void cancelAutoFocus();

    void hideFocus();

    void showFocus();

    void unregisterCallback();

    void release();

    boolean initAFView();

    void setCameraFocusView(CameraFocusNormalView view);

    void setFocusManagerHandler(Handler handler);

    void setFocusAreaWindow(int previewWidth, int previewHeight, int startMargin);

    void setFocusViewDegree(int degree);

    void startFocusByTouchPress(int x, int y, boolean takePicture);

    HandlerRunnable getReleaseTouchFocusRunnable();

    int getTouchGuideRes();

    void releaseHandlerBeforeTakePicture();

    void releaseTouchFocus();
}
