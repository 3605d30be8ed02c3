/*
 * Coordinates three focus helpers for the camera preview: one for the moving focus rectangle, one
 * for face detection, and one for touch focus or touch exposure. They are created in
 * onResumeAfter, bound to views from the preview frame, initialised lazily by registerCallback
 * through initAFView, and released in onPauseBefore. Helpers report back through the private
 * mHandler, which re-registers focus, reacts to face results and fires touch shots through
 * FocusManagerInterface. A numeric mFocusState, shared by doFocusCaf, the touch path and the check
 * methods, gates when a touch may start focus and when the shutter may fire. Touch points are
 * shifted by the stored preview margin and clamped using the preview size from setFocusAreaWindow,
 * so that call must come first.
 */
package com.lge.camera.managers;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.lge.app.remoteshutter.R;
import com.lge.camera.components.CameraFocusFaceView;
import com.lge.camera.components.CameraFocusNormalView;
import com.lge.camera.components.CameraFocusTouchMoveView;
import com.lge.camera.device.CameraManager;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.HandlerRunnable;
import com.lge.camera.util.Utils;
import com.lge.camera.util.ViewConfigurationHelper;

/**
 * Every helper call below is null-guarded because the helpers exist only between createFocus and
 * releaseFocus.
 */
public class FocusManager extends ManagerInterfaceImpl {
    /**
     * Message codes handled by mHandler. For the register and touch-shot codes, arg1 carries a 0/1
     * flag read by the handler.
     */
    public static final int HANDLER_REGISTER_AUTOFOCUS_MSG = 1;
    public static final int HANDLER_FACE_DETECTED_MSG = 2;
    public static final int HANDLER_FACE_NOT_DETECTED_MSG = 3;
    public static final int HANDLER_TOUCH_TAKE_PICTURE_MSG = 4;
    public static final int HANDLER_CANCEL_AUTOFOCUS_MSG = 5;
    public static final int HANDLER_FACE_DETECT_START_MSG = 6;
    public static final int HANDLER_TOUCH_FOCUS_INRECORDING_MSG = 7;
    public static final int HANDLER_FACE_DRAW_START = 8;
    public static final int HANDLER_FACE_DRAW_STOP = 9;
    /**
     * Created in createFocus, where the camera id picks the concrete type, and set back to null in
     * releaseFocus.
     */
    private FocusTouchInterface mTouchFocusInterface = null;
    private FocusManagerInterface mFocusManagerInterface = null;
    private FocusMove mMoveFocus = null;
    private FocusFace mFaceFocus = null;
    private boolean mIsManualFocus = false;
    /**
     * Offset of the preview from the screen edge. Touch coordinates have it subtracted before they
     * reach the helpers.
     */
    private int mStartMargin = 0;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * Intrinsic size of the focus drawable loaded in init. It is used to centre the touch-move
     * guide and to clamp touch points.
     */
    private int mRectWidth = 0;
    private int mRectHeight = 0;
    /**
     * Position of the current ACTION_DOWN. It is checked against the ignore area on later events
     * and reset to 0 on ACTION_UP.
     */
    private int mTouchStartX = 0;
    private int mTouchStartY = 0;
    /**
     * Set by initAFView to whether any helper initialised. onTouchEvent ignores touches while it
     * is false, and registerCallback retries initAFView until it becomes true.
     */
    private boolean mInitFocus = false;
    private boolean mWasLongPress = false;
    /**
     * Starts at 0, which every reset path writes. doFocusCaf moves it through 12 and 13; states 1,
     * 2, 12 and 13 block new touch focus or shutter actions in the check methods.
     */
    private int mFocusState = 0;
    private CameraFocusNormalView mCameraFocusView = null;
    private CameraFocusFaceView mFaceDetectView = null;
    /**
     * The no-argument Handler binds to the Looper of the thread constructing this manager, so all
     * cases below run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CamLog.i("CameraApp", "handleMessage what =" + msg.what);
            CameraManager.CameraProxy cameraDevice;

            switch (msg.what) {
                // arg1 equal to 1 restarts face detection. Moving focus re-registers only on
                // camera id 0, and pending touch focus is always cancelled and hidden first.
                case HANDLER_REGISTER_AUTOFOCUS_MSG:
                    int newFaceFocus = msg.arg1;
                    if (mTouchFocusInterface != null) {
                        mTouchFocusInterface.cancelAutoFocus();
                        mTouchFocusInterface.hideFocus();
                    }
                    if (mMoveFocus != null && mGet.getCameraId() == 0) {
                        mMoveFocus.cancelAutoFocus();
                        mMoveFocus.registerCallback();
                    }
                    if (mFaceFocus != null && newFaceFocus == 1) {
                        mFaceFocus.cancelAutoFocus();
                        mFaceFocus.startFaceDetection();
                    }
                    setFocusState(0);
                    break;
                // Hides the moving rectangle while faces are present and tells the helper, so it
                // can keep it hidden until the not-detected message clears the flag.
                case HANDLER_FACE_DETECTED_MSG:
                    if (mMoveFocus != null) {
                        mMoveFocus.hideFocus();
                        mMoveFocus.setFaceDetected(true);
                    }
                    break;
                case HANDLER_FACE_NOT_DETECTED_MSG:
                    if (mMoveFocus != null) {
                        mMoveFocus.setFaceDetected(false);
                    }
                    break;
                // doFocusCaf sends this with arg1 0 after autofocus completes. doTouchFocus sends
                // arg1 1 when the touch lands inside the current focus rectangle, and that
                // rectangle is then cleared to zero size after the shot.
                case HANDLER_TOUCH_TAKE_PICTURE_MSG:
                    CamLog.d("CameraApp", "HANDLER_TOUCH_TAKE_PICTURE_MSG. mFocusState = " + mFocusState);
                    int frameworkAF = msg.arg1;
                    if (mFocusManagerInterface != null) {
                        mFocusManagerInterface.doTouchShot();

                        if (frameworkAF == 1) {
                            mMoveFocus.setFocusRectangle(0, 0, 0, 0);
                        }
                    }
                    break;
                // stopAutoFocus() keeps face detection running; it only cancels the moving and
                // touch autofocus.
                case HANDLER_CANCEL_AUTOFOCUS_MSG:
                    cameraDevice = mGet.getCameraDevice();
                    if (cameraDevice != null) {
                        stopAutoFocus();
                    }
                    break;
                case HANDLER_FACE_DETECT_START_MSG:
                    if (mFaceFocus != null) {
                        mFaceFocus.startFaceDetection();
                    }
                    // The state is reset only when it is outside the busy set 1, 2, 3, 4, 11, 12
                    // and 13, so an in-progress focus or capture is not disturbed.
                    if (checkFocusOnShutterButton()) {
                        setFocusState(0);
                    }
                    break;
                // Face rectangles are drawn for 1500 ms; the delayed stop message then turns
                // drawing off again.
                case HANDLER_FACE_DRAW_START:
                    if (mFocusManagerInterface != null && mFocusManagerInterface.isSupportFaceFocusModule()) {
                        mFaceFocus.setEnableDrawRect(true);
                        mHandler.sendEmptyMessageDelayed(HANDLER_FACE_DRAW_STOP, 1500L);
                    }
                    break;
                case HANDLER_FACE_DRAW_STOP:
                    mFaceFocus.setEnableDrawRect(false);
                    break;
            }
        }
    };

    /**
     * Implemented by the owner and set through setFocusInterface. Without it the touch-shot
     * message does nothing.
     */
    public interface FocusManagerInterface {
        void doTouchShot();
        boolean isSupportFaceFocusModule();
    }

    public FocusManager(ModuleInterface iModule) {
        super(iModule);
    }

    @Override
    public void init() {
        Drawable drawable = null;
        if (mGet.getCameraId() == 0) {
            drawable = mGet.getAppContext().getResources().getDrawable(R.drawable.focus_touch_taf);
        } else {
            drawable = mGet.getAppContext().getResources().getDrawable(R.drawable.focus_touch_ae);
        }
        mRectWidth = drawable.getIntrinsicWidth();
        mRectHeight = drawable.getIntrinsicHeight();
        if (drawable != null) {
            Utils.setIgnoreTouchArea(drawable.getIntrinsicWidth());//set ignore touch area
        }
    }

    @Override
    public void onResumeAfter() {
        super.onResumeAfter();
        createFocus();
        initLayout();
        if (mGet.getCameraState() == 1) {
            registerCallback();
        }
    }

    @Override
    public void onPauseBefore() {
        super.onPauseBefore();
        hideAndCancelAllFocus(true);
        releaseFocus();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Cleared so the next registerCallback runs initAFView again for the new helpers.
        mInitFocus = false;
    }

    @Override
    public void onDestroy() {
        releaseFocus();
        mCameraFocusView = null;
        mFaceDetectView = null;
        mInitFocus = false;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        CamLog.i("CameraApp", "FocusManager onConfigurationChanged-start = " + mMoveFocus);
        hideAndCancelAllFocus(true);
        setFocusState(0);
        initLayout();
        initAFView();
        if (mHandler != null && mGet.isFocusEnableCondition() && !mGet.isSettingMenuVisible()) {
            registerCallback();
        }
        super.onConfigurationChanged(config);

        CamLog.i("CameraApp", "FocusManager onConfigurationChanged-end");
    }

    /**
     * If the preview frame is missing, the old view references and helper bindings are left
     * unchanged.
     */
    private void initLayout() {
        CamLog.d("CameraApp", "initLayout");
        View parent = mGet.getPreviewFrameLayout();
        if (parent != null) {
            mCameraFocusView = (CameraFocusNormalView) parent.findViewById(R.id.camera_focus_view);
            mFaceDetectView = (CameraFocusFaceView) parent.findViewById(R.id.face_focus_view);
            if (mMoveFocus != null) {
                mMoveFocus.setCameraFocusView(mCameraFocusView);
            }
            if (mFaceFocus != null) {
                mFaceFocus.setCameraFocusView(mFaceDetectView);
            }
            if (mTouchFocusInterface != null) {
                mTouchFocusInterface.setCameraFocusView(mCameraFocusView);
            }
        }
    }

    /**
     * Builds new helpers each time it is called and hands each one mHandler for callbacks. Touch
     * focus is FocusTouch on camera id 0 and FocusTouchAE otherwise.
     */
    private void createFocus() {
        CamLog.d("CameraApp", "createFocus");
        mMoveFocus = new FocusMove(mGet);
        mMoveFocus.initFocusRectangle();
        mMoveFocus.setFocusManagerHandler(mHandler);
        mFaceFocus = new FocusFace(mGet);
        mFaceFocus.setFocusManagerHandler(mHandler);
        if (mGet.getCameraId() == 0) {
            mTouchFocusInterface = new FocusTouch(mGet);
            mTouchFocusInterface.setFocusManagerHandler(mHandler);
            CamLog.i("CameraApp", "create Focus camera ID = TouchAEFocus = " + mTouchFocusInterface);
        } else {
            CamLog.i("CameraApp", "create Focus camera ID = TouchAEFocus");
            mTouchFocusInterface = new FocusTouchAE(mGet);
            mTouchFocusInterface.setFocusManagerHandler(mHandler);
        }
        setFocusState(0);
    }

    public int getFocusState() {
        return mFocusState;
    }

    public void setFocusState(int state) {
        CamLog.i("CameraApp", "FocusManager setFocusState = " + state);
        mFocusState = state;
    }

    /**
     * Returns false without acting when there is no camera, when module check 16 fails, or in
     * state 12 or 2. State 1 becomes 2 without a new autofocus call. Any other state becomes 12
     * and starts autofocus; when the callback arrives while still in 12, the state becomes 13 and
     * a touch-shot message is posted. For example, 0 → 12 → callback → 13 → doTouchShot, and a
     * second call during 12 returns false.
     */
    public boolean doFocusCaf() {
        boolean retValue = true;
        CamLog.i("CameraApp", "### doFocusCaf focus state = " + mFocusState);
        CameraManager.CameraProxy camera = mGet.getCameraDevice();
        if (camera == null
                || !mGet.checkModuleValidate(16)
                || mFocusState == 12 || mFocusState == 2) {
            CamLog.d("CameraApp", "doFocusCaf return");
            retValue = false;
        } else if (mFocusState == 1) {
            setFocusState(2);
        } else {
            setFocusState(12);
            camera.autoFocus(mGet.getHandler(), new CameraManager.CameraAFCallback() {
                @Override
                public void onAutoFocus(boolean success, CameraManager.CameraProxy camera) {
                    CamLog.i("CameraApp",
                            "### CameraAFCallback getFocusState = " + mFocusState + ", focused = " + success);
                    if (mFocusState == 12
                            && mHandler != null) { //To take picture after being focused.
                        setFocusState(13);
                        mHandler.sendEmptyMessage(HANDLER_TOUCH_TAKE_PICTURE_MSG);
                    }
                }
            });
        }
        return retValue;
    }

    /**
     * Restarts autofocus with no callback, so the result is not observed and mFocusState is left
     * unchanged.
     */
    public void doFocusLock() {
        CamLog.i("CameraApp", "doFocusLock");
        CameraManager.CameraProxy camera = mGet.getCameraDevice();
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.autoFocus(mGet.getHandler(), null);
        }
    }

    /**
     * Returns true only for states 2, 3, 4, 11 and 13; every other value, including 0, returns
     * false.
     */
    public boolean checkEnableTakePicture() {
        boolean ret = false;
        CamLog.i("CameraApp", "checkEnableTakePicture + focus state = " + mFocusState);
        switch (mFocusState) {
            case 2:
            case 3:
            case 4:
            case 11:
            case 13:
                ret = true;
                break;
            default:
                ret = false;
        }
        return ret;
    }

    /**
     * Returns true for any state outside 1, 2, 3, 4, 11, 12 and 13, for example the reset value 0.
     */
    public boolean checkFocusOnShutterButton() {
        boolean ret = false;
        CamLog.i("CameraApp", "checkFocusOnShutterButton + focus state = " + mFocusState);
        switch (mFocusState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 12:
            case 13:
                ret = false;
                break;
            default:
                ret = true;
        }
        return ret;
    }

    /**
     * Settings may change except in states 1, 2, 12 and 13.
     */
    public boolean checkFocusStateForChangingSetting() {
        boolean ret = false;
        CamLog.i("CameraApp", "checkFocusStateForChangingSetting + focus state = " + mFocusState);
        switch (mFocusState) {
            case 1:
            case 2:
            case 12:
            case 13:
                ret = false;
                break;
            default:
                ret = true;
        }
        return ret;
    }

    /**
     * An unrecognised value changes no helper. When initialisation succeeds, the closing
     * registerCallback posts the register message with arg1 1, which re-registers moving focus on
     * camera 0 and restarts face detection whichever branch ran.
     */
    public void changeFocusMode(String value) {
        if ("face_tracking".equals(value)) {
            if (mIsManualFocus) {
                setManualFocus(false);
            }
        } else if ("auto".equals(value)) {
            if (mIsManualFocus) {
                setManualFocus(false);
            }
            if (mFaceFocus != null) {
                mFaceFocus.unregisterCallback();
            }
        } else if ("manual-focus".equals(value)) {
            setManualFocus(true);
            if (mMoveFocus != null) {
                mMoveFocus.unregisterCallback();
            }
            if (mFaceFocus != null) {
                mFaceFocus.unregisterCallback();
            }
        }
        registerCallback();
    }

    /**
     * State is reset first. Each helper is unregistered, released and nulled, after which every
     * null-guarded method here does nothing until createFocus runs again.
     */
    private void releaseFocus() {
        setFocusState(0);
        CamLog.i("CameraApp", "releaseFocus");
        if (mFaceFocus != null) {
            mFaceFocus.unregisterCallback();
            mFaceFocus.release();
            mFaceFocus = null;
        }
        if (mTouchFocusInterface != null) {
            mTouchFocusInterface.release();
            mTouchFocusInterface = null;
        }
        if (mMoveFocus != null) {
            mMoveFocus.setFaceDetected(false);
            mMoveFocus.unregisterCallback();
            mMoveFocus.release();
            mMoveFocus = null;
        }
    }

    /**
     * Results are OR-ed, so true means at least one helper initialised. Without a camera it
     * returns false and leaves mInitFocus unchanged. On success, the stored preview window and
     * current orientation are pushed to the helpers.
     */
    public boolean initAFView() {
        CameraManager.CameraProxy camera =  mGet.getCameraDevice();
        if (camera == null) {
            return false;
        }
        boolean retValue = false;

        if (mMoveFocus != null) {
            retValue |= mMoveFocus.initAFView();
        }
        if (mFaceFocus != null) {
            retValue |= mFaceFocus.initAFView();
        }
        if (mTouchFocusInterface != null) {
            retValue |= mTouchFocusInterface.initAFView();
        }
        mInitFocus = retValue;
        CamLog.d("CameraApp", "all focus init retVal = " + retValue);
        if (retValue) {
            setFocusAreaWindow(mPreviewWidth, mPreviewHeight, mStartMargin);
            setRotateDegree(mGet.getOrientationDegree(), false);
        }
        return retValue;
    }

    public void registerCallback() {
        CamLog.d("CameraApp", "registerCallback");
        registerCallback(1);
    }

    /**
     * Posting instead of acting directly defers the work to mHandler's thread. Nothing is posted
     * while initAFView still fails.
     */
    public void registerCallback(int newFaceFocus) {
        CamLog.d("CameraApp", "register callback : mInitFocus = " + mInitFocus);
        if (mInitFocus || initAFView()) {
            if (mHandler != null) {
                Message m = new Message();
                m.what = HANDLER_REGISTER_AUTOFOCUS_MSG;
                m.arg1 = newFaceFocus;
                mHandler.sendMessage(m);
            }
        }
    }

    /**
     * With checkFocusState true, registration is skipped in states 1 and 12 so an active focus is
     * not cancelled by the handler.
     */
    public void registerCallback(boolean checkFocusState) {
        if (!checkFocusState || mFocusState != 1 && mFocusState != 12) {
            registerCallback();
        }
    }

    /**
     * Only logs; no control is shown.
     */
    public void showManualFocusControl() {
        CamLog.i("CameraApp", "showManualFocusControl");
    }

    public void hideManualFocusControl() {
        CamLog.i("CameraApp", "hideManualFocusControl");
    }

    /**
     * Always true, so doTouchFocus in manual mode always takes the hide branch.
     */
    public boolean isManualFocusControlShow() {
        return true;
    }

    /**
     * Manual mode stops the moving-focus callbacks; leaving it registers them again.
     */
    public void setManualFocus(boolean useManual) {
        mIsManualFocus = useManual;
        if (mIsManualFocus) {
            if (mMoveFocus != null) {
                mMoveFocus.unregisterCallback();
            }
            showManualFocusControl();
        } else {
            hideManualFocusControl();
            if (mMoveFocus != null) {
                mMoveFocus.registerCallback();
            }
        }
    }

    public void stopAutoFocus() {
        stopAutoFocus(true);
    }

    /**
     * Face detection stops only when continueFD is false; moving and touch autofocus are always
     * cancelled.
     */
    public void stopAutoFocus(boolean continueFD) {
        if (mFaceFocus != null && !continueFD) {
            mFaceFocus.stopFaceDetection();
        }
        if (mMoveFocus != null) {
            mMoveFocus.cancelAutoFocus();
        }
        if (mTouchFocusInterface != null) {
            mTouchFocusInterface.cancelAutoFocus();
        }
    }

    public void stopFaceDetection() {
        if (mFaceFocus != null) {
            mFaceFocus.stopFaceDetection();
        }
    }

    /**
     * Always returns false, so the event stays available to other handlers. Touches are ignored
     * until initAFView succeeds, and ACTION_MOVE is not handled here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInitFocus) {
            return false;
        }
        int newX = (int) event.getX();
        int newY = (int) event.getY();
        switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mTouchStartX = newX;
            mTouchStartY = newY;
            doTouchMoveDown(newX, newY);
            break;
        case MotionEvent.ACTION_UP:
            hideTouchMove();
            // doTouchFocus still reads mTouchStartX and mTouchStartY for its ignore-area check, so
            // they are cleared only afterwards.
            doTouchFocus(newX, newY, false);
            mTouchStartX = 0;
            mTouchStartY = 0;
            break;
        case MotionEvent.ACTION_CANCEL:
            hideTouchMove();
            break;
        }
        return false;
    }

    /**
     * Assumes the preview is centred on the LCD. In landscape with a 1920x1080 LCD and a 1440x1080
     * preview, xMargin is 240 and yMargin is 0, so x in 240..1680 and y in 0..1080 count as
     * inside, edges included. In portrait the LCD dimensions are swapped first.
     */
    public boolean checkIsInPreview(int x, int y) {
        CamLog.d("CameraApp", "checkIsInPreview x = " + x + " y = " + y);
        int[] mScreenSize = Utils.getLCDsize(getAppContext());
        int xMargin = (mScreenSize[0] - mPreviewWidth) / 2;
        int yMargin = (mScreenSize[1] - mPreviewHeight) / 2;
        if (!Utils.isConfigureLandscape(getActivity().getResources())) {
            xMargin = (mScreenSize[1] - mPreviewWidth) / 2;
            yMargin = (mScreenSize[0] - mPreviewHeight) / 2;
        }
        if (x < xMargin || x > (mPreviewWidth + xMargin) || y < yMargin || y > (mPreviewHeight + yMargin)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares half the squared distance, rounded, to the slop. For offsets 3 and 4 this gives (9
     * + 16) / 2 = 12.5, rounded to 13, so the touch counts as within slop only when the slop is at
     * least 13.
     */
    public boolean checkTouchSlop(int newX, int newY) {
        ViewConfigurationHelper helper = ViewConfigurationHelper.getHelper(getAppContext());
        double doubleDistance = 0;
        long distance = 0;
        int moveSlop = helper.getTouchMoveSlop();
        doubleDistance = (Math.pow(Math.abs(newX - mTouchStartX), 2) + Math.pow(Math.abs(newY - mTouchStartY), 2)) / 2;
        distance = Math.round(doubleDistance);
        CamLog.d("CameraApp", "Touch move slop = " + moveSlop + ", distanceInteger = " + distance);
        return moveSlop >= distance;
    }

    /**
     * Acts only for a touch inside the preview, outside the ignore area, not in state 2, 12 or 13,
     * and passing module check 15.
     */
    public void doTouchMoveDown(int newX, int newY) {
        CamLog.d("CameraApp", "doTouchMoveDown : x = " + newX + ", y = " + newY);
        if (checkIsInPreview(newX, newY) && !Utils.isIgnoreTouchEvent(mGet.getAppContext(), mTouchStartX, mTouchStartY)
                && mFocusState != 12 && mFocusState != 13
                && mFocusState != 2 && mGet.checkModuleValidate(15)) {
            // If module check 96 also passes and the touch is below the settings area and before
            // the shutter panel, all focus is cancelled including face detection. The pending
            // face-draw stop is dropped because drawing is switched off directly.
            if (mGet.checkModuleValidate(96)
                    && !isTouchInUIArea(newX, newY)) {
                hideAndCancelAllFocus(false);
                if (mHandler != null && mFaceFocus != null) {
                    mHandler.removeMessages(HANDLER_FACE_DRAW_STOP);
                    mFaceFocus.setEnableDrawRect(false);
                }
            }
            // Drops a queued touch shot and the delayed release of touch focus, so the new touch
            // is not overridden by them.
            if (mHandler != null) {
                mHandler.removeMessages(HANDLER_TOUCH_TAKE_PICTURE_MSG);
            }
            if (mTouchFocusInterface != null) {
                mGet.removePostRunnable(mTouchFocusInterface.getReleaseTouchFocusRunnable());
            }
        }
    }

    public void doTouchMove(int newX, int newY) {
        if (checkIsInPreview(newX, newY) && !Utils.isIgnoreTouchEvent(mGet.getAppContext(), mTouchStartX, mTouchStartY)) {
            hideAllFocus();
            CameraFocusTouchMoveView view = (CameraFocusTouchMoveView) mGet.getActivity().findViewById(R.id.focus_touch_move);
            if (mTouchFocusInterface != null) {
                view.setImageResource(mTouchFocusInterface.getTouchGuideRes());
                mGet.removePostRunnable(mTouchFocusInterface.getReleaseTouchFocusRunnable());
            }
            if (view != null) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(0.7f);
                }
                // In landscape configuration the start margin is applied horizontally; otherwise
                // it is applied vertically.
                boolean isVertical = Utils.isConfigureLandscape(mGet.getAppContext().getResources());
                int vMargin = 0;
                int hMargin = mStartMargin;
                if (!isVertical) {
                    vMargin = mStartMargin;
                    hMargin = 0;
                }
                CamLog.d("CameraApp", "doTouchMove previewWidth = " + mPreviewWidth + ", previewHeight = " + mPreviewHeight);
                // Clamps the centre so the guide stays inside the preview, then converts it to a
                // top-left corner. With preview width 1440, margin 240 and rect width 100, x =
                // 1700 is clamped to 1630 and becomes 1630 − 240 − 50 = 1340, so the guide's right
                // edge meets the preview edge.
                if (newX > (mPreviewWidth + hMargin - mRectWidth / 2)) {
                    newX = mPreviewWidth + hMargin - mRectWidth / 2;
                }
                if (newY > (mPreviewHeight + vMargin - mRectHeight / 2)) {
                    newY = mPreviewHeight + vMargin - mRectHeight / 2;
                }
                newX = Math.max(0, newX - hMargin - mRectWidth / 2);
                newY = Math.max(0, newY - vMargin - mRectHeight / 2);

                view.setFocusMovePoint(newX, newY, mRectWidth, mRectHeight);
            }
        }
    }

    /**
     * Only y is tested: values above the settings margin, or past the shutter panel start, count
     * as UI.
     */
    private boolean isTouchInUIArea(int newX, int newY) {
        int areaStart = getShutterAreaStart(); //start of the shutter panel
        if (newY < mGet.getSettingMargin() || newY > areaStart) {
            return true;
        }
        return false;
    }

    /**
     * With a centred preview, the panel takes the larger of the default preview margin and the
     * panel's dimension; otherwise the preview's end margin is used.
     */
    private int getShutterAreaWidth() {
        int ret = 0;
        if (Utils.isPreviewCenter(mGet.getActivity())) {
                int rWidth = Utils.getDefaultPreviewMargin(mGet.getActivity(), 0);
                int pWidth = Utils.getPx(mGet.getActivity().getApplicationContext(), R.dimen.panel_default_width);
                if (rWidth > pWidth) {
                    ret = rWidth;
                } else {
                    ret = pWidth;
                }
        } else {
            ret = Utils.getPreviewEndMargin(mGet.getActivity(), 0);
        }
        return ret;
    }

    /**
     * Start of the shutter panel, measured from the origin along the first LCD dimension.
     */
    private int getShutterAreaStart() {
        int maxWidth = Utils.getLCDsize(mGet.getAppContext())[0];
        int ret = maxWidth - getShutterAreaWidth();
        return ret;
    }

    /**
     * Runs only in states other than 2, 12 and 13 and when module check 15 passes. Returns true
     * only when touch focus was started or the manual control was toggled.
     */
    public boolean doTouchFocus(int newX, int newY, boolean takePicture) {
        CamLog.d("CameraApp", "doTouchFocus : x = " + newX + ", y = " + newY);

        if (mHandler != null && mGet.checkModuleValidate(15)
                && mFocusState != 12 && mFocusState != 13
                && mFocusState != 2) {
            if (mHandler != null) {
                mHandler.removeMessages(HANDLER_TOUCH_TAKE_PICTURE_MSG);
            }
            // Camera 0 without autofocus support cannot focus on touch, so the touch only fires a
            // shot, and only when takePicture is set and module check 96 passes.
            if (!mGet.isAFSupported() && mGet.getCameraId() == 0) {
                if (takePicture && mGet.checkModuleValidate(96)) {
                    mHandler.sendEmptyMessage(HANDLER_TOUCH_TAKE_PICTURE_MSG);
                }
            } else if (takePicture && mGet.getCameraId() == 0 && isInFocusArea(newX, newY)) {
                Message msg = new Message();
                msg.what = HANDLER_TOUCH_TAKE_PICTURE_MSG;
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            } else if (checkIsInPreview(newX, newY)
                    && !Utils.isIgnoreTouchEvent(mGet.getAppContext(), mTouchStartX, mTouchStartY)
                    && !isTouchInUIArea(newX, newY)) {
                if (wasLongPress() && takePicture) { // Capture mode case
                    setLongPress(false);
                }
                // The start margin is removed along the axis the preview is offset on, making the
                // point preview-relative before clamping.
                if (Utils.isConfigureLandscape(mGet.getAppContext().getResources())) {
                    newX = newX - mStartMargin;
                } else {
                    newY = newY - mStartMargin;
                }

                int[] newTouchCoordinate = touchCoordinateCorrection(newX, newY);
                newX = newTouchCoordinate[0];
                newY = newTouchCoordinate[1];

                if (mIsManualFocus) {
                    if (isManualFocusControlShow()) {
                        hideManualFocusControl();
                    } else {
                        showManualFocusControl();
                    }
                } else {
                    if (mGet.isSettingMenuVisible()) {
                        mGet.removeSettingMenu(false);
                    }
                    // A queued register message would cancel and hide touch focus, so it is
                    // dropped before touch focus is posted.
                    mHandler.removeMessages(HANDLER_REGISTER_AUTOFOCUS_MSG);
                    // Final copies let the runnable capture the corrected coordinates.
                    final int x = newX;
                    final int y = newY;
                    final boolean tPicture = takePicture;
                    HandlerRunnable touchFocusRunner = new HandlerRunnable() {
                        @Override
                        public void handleRun() {
                            // Rechecked when the runnable runs, because the helper may have been
                            // released or focus disabled after posting.
                            if (mTouchFocusInterface != null && mGet.isFocusEnableCondition()) {
                                mTouchFocusInterface.startFocusByTouchPress(x, y, tPicture);
                           }
                        }
                        @Override
                        public void removeRunnable() {
                            mGet.removePostRunnable(this);
                        }
                    };
                    // A zero delay still posts, so touch focus starts after the current event
                    // finishes.
                    mGet.postOnUiThread(touchFocusRunner, 0L);
                }
                return true;
            } else if (checkIsInPreview(mTouchStartX, mTouchStartY)) {
                registerCallback();
            }
        } else {
            CamLog.d("CameraApp", "doTouchFocus return : mFocusState = " + mFocusState);
        }
        return false;
    }

    /**
     * Maps the screen point into the moving-focus rectangle's space. In landscape the start margin
     * is removed from x; otherwise the axes are swapped and the margin is removed from y.
     */
    private boolean isInFocusArea(int x, int y) {
        if (mMoveFocus == null) {
            return false;
        }

        int x1 = x - mStartMargin;
        int y1 = y;

        if (!Utils.isConfigureLandscape(mGet.getAppContext().getResources())) {
            x1 = y - mStartMargin;
            y1 = x;
        }

        return mMoveFocus.mFocusRect.contains(x1, y1);
    }

    /**
     * Clamps a preview-relative point so that 68% of half the focus rectangle stays clear of the
     * reserved areas at each side. The top and bottom bounds run along the offset axis and already
     * have mStartMargin removed to match the caller's point.
     */
    private int[] touchCoordinateCorrection(int newX, int newY) {
        int x = 0;
        int y = 0;
        int[] touchCoordinate = new int[2];

        int[] lcdSize = Utils.getLCDsize(getAppContext());
        int mScreenWidth = lcdSize[0];
        int mScreenHeight = lcdSize[1];
        if (!Utils.isConfigureLandscape(getActivity().getResources())) {
            mScreenWidth = lcdSize[1];
            mScreenHeight = lcdSize[0];
        }

        int mHalfRectWidth = mRectWidth / 2;
        int mHalfRectHeight = mRectHeight / 2;

        // At orientation 0 or 180 the rectangle halves keep their order; at other angles width and
        // height swap.
        boolean isMainLcd = (Utils.isEqualDegree(mGet.getActivity().getResources(), mGet.getOrientationDegree(), 0)
                || Utils.isEqualDegree(mGet.getActivity().getResources(), mGet.getOrientationDegree(), 180));

        if (!isMainLcd) {
            int temp = mHalfRectWidth;
            mHalfRectWidth = mHalfRectHeight;
            mHalfRectHeight = temp;
        }

        int previewMargin = (mScreenHeight - mPreviewHeight) / 2;
        int mMinPreviewTouchAreaTop = previewMargin;

        int mMinPreviewTouchAreaBottom = getShutterAreaWidth();

        // The larger of the preview margin and the settings margin is reserved at the top; at the
        // bottom, the larger of the shutter panel width and the preview margin.
        if (mGet.getSettingMargin() > mMinPreviewTouchAreaTop) {
            mMinPreviewTouchAreaTop = mGet.getSettingMargin();
        }

        if (mMinPreviewTouchAreaBottom < previewMargin) {
            mMinPreviewTouchAreaBottom = previewMargin;
        }

        // With a half width of 100 the inset is 68. A settings margin of 100 and a preview margin
        // of 0 then give top = 168; a 300 px shutter width and screen height 1080 give bottom =
        // 1080 − 300 − 68 = 712.
        mMinPreviewTouchAreaTop = (int) (mHalfRectWidth * 0.68f) + mMinPreviewTouchAreaTop;
        mMinPreviewTouchAreaBottom = mScreenHeight - mMinPreviewTouchAreaBottom - (int) (mHalfRectWidth * 0.68f);

        mMinPreviewTouchAreaTop = mMinPreviewTouchAreaTop - mStartMargin;
        mMinPreviewTouchAreaBottom = mMinPreviewTouchAreaBottom - mStartMargin;

        int mMinPreviewTouchAreaLeft = (int) (mHalfRectHeight * 0.68f);
        int mMinPreviewTouchAreaRight = mScreenWidth - (int) (mHalfRectHeight * 0.68f);

        // In landscape the top and bottom bounds limit x and the left and right bounds limit y;
        // otherwise top and bottom limit y and left and right limit x.
        if (Utils.isConfigureLandscape(getActivity().getResources())) {
            if (newX < mMinPreviewTouchAreaTop) {
                x = mMinPreviewTouchAreaTop;
            } else if (newX > mMinPreviewTouchAreaBottom) {
                x = mMinPreviewTouchAreaBottom;
            } else {
                x = newX;
            }

            if (newY < mMinPreviewTouchAreaLeft) {
                y = mMinPreviewTouchAreaLeft;
            } else if (newY > mMinPreviewTouchAreaRight) {
                y = mMinPreviewTouchAreaRight;
            } else {
                y = newY;
            }

        } else {
            if (newY < mMinPreviewTouchAreaTop) {
                y = mMinPreviewTouchAreaTop;
            } else if (newY > mMinPreviewTouchAreaBottom) {
                y = mMinPreviewTouchAreaBottom;
            } else {
                y = newY;
            }

            if (newX < mMinPreviewTouchAreaLeft) {
                x = mMinPreviewTouchAreaLeft;
            } else if (newX > mMinPreviewTouchAreaRight) {
                x = mMinPreviewTouchAreaRight;
            } else {
                x = newX;
            }
        }

        touchCoordinate[0] = x;
        touchCoordinate[1] = y;

        return touchCoordinate;
    }

    /**
     * Besides showing each focus view, this restarts face detection.
     */
    public void showAllFocus() {
        if (mFaceFocus != null) {
            mFaceFocus.showFocus();
            mFaceFocus.startFaceDetection();
        }
        if (mMoveFocus != null) {
            mMoveFocus.showFocus();
        }
        if (mTouchFocusInterface != null) {
            mTouchFocusInterface.showFocus();
        }
    }

    public void hideAllFocus() {
        hideAllFocus(false);
    }

    /**
     * With continueFD true, face detection keeps running. The touch-move guide is always hidden.
     */
    public void hideAllFocus(boolean continueFD) {
        if (mMoveFocus != null) {
            mMoveFocus.hideFocus();
        }
        if (mFaceFocus != null && !continueFD) {
            mFaceFocus.stopFaceDetection();
        }
        if (mTouchFocusInterface != null) {
            mTouchFocusInterface.hideFocus();
        }
        hideTouchMove();
    }

    public void hideAndCancelAllFocus(boolean checkCaptureProgress) {
        hideAndCancelAllFocus(checkCaptureProgress, false);
    }

    /**
     * If a capture check is requested and module check 8 fails, only hideAutoFocus runs: face
     * detection stops even when continueFD is true, and no autofocus is cancelled. Both paths
     * reset the state to 0.
     */
    public void hideAndCancelAllFocus(boolean checkCaptureProgress, boolean continueFD) {
        if (!checkCaptureProgress || mGet.checkModuleValidate(8)) {
            if (mFaceFocus != null && !continueFD) {
                mFaceFocus.cancelAutoFocus();
                mFaceFocus.stopFaceDetection();
            }
            if (mMoveFocus != null) {
                mMoveFocus.unregisterCallback();
                mMoveFocus.hideFocus();
            }
            if (mTouchFocusInterface != null) {
                mTouchFocusInterface.cancelAutoFocus();
                mTouchFocusInterface.unregisterCallback();
                mTouchFocusInterface.hideFocus();
            }
            hideTouchMove();
            setFocusState(0);
        } else {
            hideAutoFocus();
        }
    }

    /**
     * Unregisters and hides the helpers and stops face detection without cancelling autofocus,
     * then resets the state to 0.
     */
    public void hideAutoFocus() {
        if (mMoveFocus != null) {
            mMoveFocus.unregisterCallback();
            mMoveFocus.hideFocus();
        }
        if (mFaceFocus != null) {
            mFaceFocus.stopFaceDetection();
        }
        if (mTouchFocusInterface != null) {
            mTouchFocusInterface.unregisterCallback();
            mTouchFocusInterface.hideFocus();
        }
        hideTouchMove();
        setFocusState(0);
    }

    public void hideTouchMove() {
        View view = mGet.getActivity().findViewById(R.id.focus_touch_move);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The stored values feed checkIsInPreview, doTouchMove, touchCoordinateCorrection and
     * isInFocusArea, and initAFView replays them to the helpers. They remain 0 until this is first
     * called.
     */
    public void setFocusAreaWindow(int previewWidth, int previewHeight, int startMargin) {
        if (mFaceFocus != null) {
            mFaceFocus.setFocusAreaWindow(previewWidth, previewHeight, startMargin);
            mFaceFocus.setStartMargin(startMargin);
        }
        if (mMoveFocus != null) {
            mMoveFocus.setFocusAreaWindow(previewWidth, previewHeight, startMargin);
        }
        if (mTouchFocusInterface != null) {
            mTouchFocusInterface.setFocusAreaWindow(previewWidth, previewHeight, startMargin);
        }
        mStartMargin = startMargin;
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
    }

    public void setFocusInterface(FocusManagerInterface focusManagerInterface) {
        mFocusManagerInterface = focusManagerInterface;
    }

    /**
     * Dropping a queued register message keeps it from cancelling touch focus or restarting face
     * detection after this call.
     */
    public void releaseHandlerBeforeTakePicture() {
        if (mMoveFocus != null) {
            mMoveFocus.releaseHandlerBeforeTakePicture();
        }
        if (mTouchFocusInterface != null) {
            mTouchFocusInterface.releaseHandlerBeforeTakePicture();
        }
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_REGISTER_AUTOFOCUS_MSG);
        }
    }

    public void releaseTouchFocus() {
        if (mTouchFocusInterface != null) {
            mTouchFocusInterface.releaseTouchFocus();
        }
    }

    /**
     * doTouchFocus clears this flag when a shooting touch passes the preview checks.
     */
    public void setLongPress(boolean set) {
        mWasLongPress = set;
    }

    public boolean wasLongPress() {
        return mWasLongPress;
    }

    public void setFocusInVisible(boolean invisible) {
        if (mMoveFocus != null) {
            mMoveFocus.setFocusInVisible(invisible);
        }
    }

    public void cancelTouchAutoFocus() {
        if (mTouchFocusInterface != null) {
            mTouchFocusInterface.cancelAutoFocus();
            mTouchFocusInterface.hideFocus();
        }
    }

    /**
     * Stops every autofocus including face detection, then starts touch focus at the raw event
     * position without taking a picture.
     */
    public void lockFocus(MotionEvent event) {
        stopAutoFocus(false);
        doTouchFocus((int) event.getX(), (int) event.getY(), false);
    }

    @Override
    public void setRotateDegree(int degree, boolean bMainDegree) {
        if (mMoveFocus != null) {
            mMoveFocus.setFocusViewDegree(degree);
        }
        if (mFaceFocus != null) {
            mFaceFocus.setFocusViewDegree(degree);
        }
        if (mTouchFocusInterface != null) {
            mTouchFocusInterface.setFocusViewDegree(degree);
        }
    }
}
