/*
 * Handles a tap by cancelling any pending release and centring a rectangle the size of the touch
 * guide drawable on the tap. The rectangle is shown as focusing, converted to a camera area, and
 * auto focus runs there. onFocusResult records the focus state, shows success or failure, plays a
 * sound and, when asked, tells the focus manager to take the picture. It then schedules
 * mReleaseTouchFocus, which hides the rectangle, resets the focus state to 0 and asks the handler
 * to register continuous focus again. Subclasses change how focusing is done through startFocus
 * and the guide drawable.
 */
package com.lge.camera.managers;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;

import com.lge.app.remoteshutter.R;
import com.lge.camera.components.CameraFocusNormalView;
import com.lge.camera.device.CameraManager;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.HandlerRunnable;

import java.util.ArrayList;

/**
 * Focuses on a tapped point of the preview. The rectangle stays a second after success, three
 * after a failure, then continuous focus is registered again.
 */
public class FocusTouch implements FocusTouchInterface {
    protected final ModuleInterface mGet;
    protected CameraFocusNormalView mView = null;
    private Handler mFocusManagerHandler = null;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    protected final Rect mTouchRect = new Rect();
    /**
     * Posted on the UI thread through the module and removed the same way; releaseTouchFocus also
     * runs it directly to end touch focus at once.
     */
    private final HandlerRunnable mReleaseTouchFocus = new HandlerRunnable() {
        public void removeRunnable() {
            mGet.removePostRunnable(this);
        }

        public void handleRun() {
            hideFocus();
            mGet.setFocusState(0);
            if (mFocusManagerHandler != null) {
                mFocusManagerHandler.sendEmptyMessage(FocusManager.HANDLER_REGISTER_AUTOFOCUS_MSG);
            }
        }
    };

    public FocusTouch(ModuleInterface moduleInterface) {
        mGet = moduleInterface;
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

    public void setFocusAreaWindow(int previewWidth, int previewHeight, int startMargin) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
    }

    public void setFocusViewDegree(int degree) {
    }

    public void startFocusByTouchPress(int x, int y, boolean takePicture) {
        CameraManager.CameraProxy camera = mGet.getCameraDevice();
        // A zero preview size would divide by zero in toCameraArea, so taps before
        // setFocusAreaWindow are ignored.
        if (camera == null || mPreviewWidth <= 0 || mPreviewHeight <= 0) {
            return;
        }
        // Drops the release scheduled by an earlier tap so it cannot hide this new rectangle
        // early.
        mGet.removePostRunnable(mReleaseTouchFocus);
        // The rectangle's side is the guide drawable's intrinsic width; an odd width loses one
        // pixel to the integer halving.
        int half = mGet.getAppContext().getResources().getDrawable(getTouchGuideRes()).getIntrinsicWidth() / 2;
        mTouchRect.set(x - half, y - half, x + half, y + half);
        if (mView != null) {
            mView.showFocus(mTouchRect, CameraFocusNormalView.STATE_FOCUSING);
        }
        Camera.Parameters params = camera.getParameters();
        // The rectangle is already shown even when parameters cannot be read and no focus runs.
        if (params == null) {
            return;
        }
        ArrayList<Camera.Area> areas = new ArrayList<>();
        // 1000 is the highest weight a camera area accepts.
        areas.add(new Camera.Area(toCameraArea(), 1000));
        startFocus(camera, params, areas, takePicture);
    }

    /**
     * The touch rectangle in the camera's -1000..1000 area space.
     */
    private Rect toCameraArea() {
        // Maps pixels to -1000..1000; for a 1920-wide preview, left 900 gives 900*2000/1920 - 1000
        // = 937 - 1000 = -63.
        Rect area = new Rect(
                mTouchRect.left * 2000 / mPreviewWidth - 1000, mTouchRect.top * 2000 / mPreviewHeight - 1000,
                mTouchRect.right * 2000 / mPreviewWidth - 1000, mTouchRect.bottom * 2000 / mPreviewHeight - 1000);
        // Clips a rectangle that overhangs the preview edge, where half the guide width can push a
        // side past ±1000.
        area.intersect(-1000, -1000, 1000, 1000);
        return area;
    }

    protected void startFocus(CameraManager.CameraProxy camera, Camera.Parameters params, ArrayList<Camera.Area> areas, final boolean takePicture) {
        // Areas and the auto mode are set only where the camera reports support for them.
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(areas);
        }
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(areas);
        }
        if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains("auto")) {
            params.setFocusMode("auto");
        }
        mGet.setParameters(params);
        // State 1 is set before autoFocus starts; onFocusResult then sets 3 on success or 4 on
        // failure.
        mGet.setFocusState(1);
        camera.autoFocus(mGet.getHandler(), new CameraManager.CameraAFCallback() {
            public void onAutoFocus(boolean focused, CameraManager.CameraProxy device) {
                onFocusResult(focused, takePicture);
            }
        });
    }

    protected void onFocusResult(boolean focused, boolean takePicture) {
        CamLog.d("CameraApp", "touch focus result : " + focused);
        mGet.setFocusState(focused ? 3 : 4);
        if (mView != null) {
            mView.showFocus(mTouchRect, focused ? CameraFocusNormalView.STATE_SUCCESS : CameraFocusNormalView.STATE_FAIL);
        }
        mGet.playSound(1, focused);
        // The take-picture message goes out right after the result, before the release runs,
        // whether or not focus succeeded.
        if (takePicture && mFocusManagerHandler != null) {
            mFocusManagerHandler.sendEmptyMessage(FocusManager.HANDLER_TOUCH_TAKE_PICTURE_MSG);
        }
        mGet.postOnUiThread(mReleaseTouchFocus, focused ? 1000 : 3000);
    }

    public HandlerRunnable getReleaseTouchFocusRunnable() {
        return mReleaseTouchFocus;
    }

    public int getTouchGuideRes() {
        return R.drawable.focus_touch_taf;
    }

    public void releaseHandlerBeforeTakePicture() {
        mGet.removePostRunnable(mReleaseTouchFocus);
    }

    public void releaseTouchFocus() {
        mGet.removePostRunnable(mReleaseTouchFocus);
        // Removing the posted copy first keeps it from running a second time after this direct
        // run.
        mReleaseTouchFocus.handleRun();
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

    /**
     * Empty, because a touch rectangle is shown only by startFocusByTouchPress.
     */
    public void showFocus() {
    }

    public void unregisterCallback() {
        mGet.removePostRunnable(mReleaseTouchFocus);
    }

    public void release() {
        unregisterCallback();
        mView = null;
    }
}
