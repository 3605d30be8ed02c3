/*
 * Turns pinch spans and zoom key presses into zoom steps sent through mGet, and hides the zoom UI
 * a while after a key zoom ends. A gesture span becomes a signed step that grows with the square
 * of the span, is capped, and is refused with a toast when the registered ZoomInterface reports
 * zoom unavailable. Key zooms post a delayed hide on scale end and cancel it on the next key
 * event, sharing a pending flag with the runnable.
 */
package com.lge.camera.managers;

import com.lge.app.remoteshutter.R;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.HandlerRunnable;

public class ZoomManager extends ManagerInterfaceImpl {
    private static final int BASE_SPAN = 900;
    private static final int SCALE_FACTOR = 1;
    private static final int STEP_LIMIT = 8;
    private boolean mHideZoomPosted;
    private String mZoomBackupValue;
    private ZoomInterface mZoomInterface;
    private int mZoomMaxValue;
    private int mZoomRatio;
    private HandlerRunnable mZoomHide;

    /* Hides the zoom UI after a key zoom has ended. */
    class ZoomHideRunnable extends HandlerRunnable {
        ZoomHideRunnable() {
        }

        @Override
        public void removeRunnable() {
            ZoomManager.this.mGet.removePostRunnable(this);
        }

        @Override
        public void handleRun() {
            if (ZoomManager.this.mZoomInterface != null) {
                ZoomManager.this.mZoomInterface.onZoomHide();
            }
            // Clearing the flag stops a later key event from removing a callback that has already
            // run.
            ZoomManager.this.mHideZoomPosted = false;
        }
    }

    public interface ZoomInterface {
        boolean isZoomAvailable();

        void onZoomHide();
    }

    public ZoomManager(ModuleInterface moduleInterface) {
        super(moduleInterface);
        this.mZoomInterface = null;
        this.mZoomBackupValue = "not found";
        this.mZoomRatio = 100;
        this.mZoomMaxValue = 90;
        this.mHideZoomPosted = false;
        this.mZoomHide = new ZoomHideRunnable();
    }

    public void setZoomInterface(ZoomInterface iface) {
        this.mZoomInterface = iface;
    }

    public void setZoomMaxValue(int maxValue) {
        this.mZoomMaxValue = maxValue;
    }

    public int getZoomMaxValue() {
        return this.mZoomMaxValue;
    }

    public void setZoomRatio(int ratio) {
        this.mZoomRatio = ratio;
    }

    public int getZoomRatio() {
        return this.mZoomRatio;
    }

    public void onGestureZoomStep(int span) {
        int spanAbs = 1 * Math.abs(span);
        // For example, a span of 60 gives 3600 / 900 + 1 = 5, while a span of 90 gives 10, which
        // is capped to 8.
        int step = ((spanAbs * spanAbs) / BASE_SPAN) + 1;
        if (step >= STEP_LIMIT) {
            step = STEP_LIMIT;
        }
        // A zero span sends nothing, and otherwise the sign of the span picks the direction.
        if (span != 0) {
            gestureZoomInOut(span > 0 ? 1 : -1, step, false);
        }
    }

    public void onGestureZoomBegin() {
        setRotateDegree(getOrientationDegree(), false);
    }

    public void onGestureZoomEnd() {
        // A cursor of 0 gives a step of 0, so this call only signals the end of the gesture.
        gestureZoomInOut(0, 0, true);
    }

    public void gestureZoomInOut(int cursor, int step, boolean scaleEnd) {
        // With no interface registered, gesture zoom is allowed.
        if (this.mZoomInterface == null || this.mZoomInterface.isZoomAvailable()) {
            this.mGet.setZoomStep(step * cursor, scaleEnd, false);
            return;
        }
        this.mGet.showToastConstant(this.mGet.getAppContext().getString(R.string.volume_key_zoom_disable));
    }

    public void onKeyZoomInOut(int factor, boolean scaleEnd) {
        try {
            CamLog.d("CameraApp", "factor = " + factor + ", scaleEnd = " + scaleEnd);
            // Unlike gesture zoom, key zoom sends no step when no interface is registered.
            if (this.mZoomInterface != null) {
                this.mGet.setZoomStep(factor, scaleEnd, true);
            }
            if (scaleEnd) {
                // The hide runs 3000 ms after the key zoom ends.
                this.mGet.postOnUiThread(this.mZoomHide, 3000L);
                this.mHideZoomPosted = true;
            } else if (this.mHideZoomPosted) {
                this.mGet.removePostRunnable(this.mZoomHide);
                this.mHideZoomPosted = false;
            }
        } catch (NullPointerException e) {
            CamLog.w("CameraApp", "NullPointerException:", e);
        }
    }

    public void setZoomBackupValue(String zoomBackupValue) {
        this.mZoomBackupValue = zoomBackupValue;
    }

    public String getZoomBackupValue() {
        return this.mZoomBackupValue;
    }

    /**
     * Left empty, so a degree change has no effect here.
     */
    @Override
    public void setDegree(int degree, boolean isAnimation) {
    }
}
