/*
 * Base of the camera screen's modules: it owns the opened camera device, its parameters and
 * preview, and a list of managers that it builds in init and forwards lifecycle, rotation,
 * configuration and touch events to. The host activity is reached only through mGet, which also
 * keeps the setting values, the preview-cover state and the device-checker bits. Calls follow an
 * order: init makes the views and managers, onResumeBefore opens the camera and posts
 * initializeAfterCameraOpen to the UI thread, onResumeAfter starts the preview through the
 * subclass's setupPreview, and onPauseAfter stops and releases the device. Parameter changes
 * gather in mParamUpdater and reach the device only through updateDeviceParameter followed by
 * setParameters. Subclasses supply capture, preview setup, focus defaults, setting menus and key
 * handling.
 */
package com.lge.camera.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lge.app.remoteshutter.R;
import com.lge.camera.components.ZoomRenderView;
import com.lge.camera.constants.ConfigurationUtil;
import com.lge.camera.device.CameraManager;
import com.lge.camera.dialog.CamDialogInterface;
import com.lge.camera.dialog.DialogManager;
import com.lge.camera.file.FileManager;
import com.lge.camera.file.MediaSaveService;
import com.lge.camera.managers.AnimationManager;
import com.lge.camera.managers.BarManager;
import com.lge.camera.managers.CaptureButtonManager;
import com.lge.camera.managers.FocusManager;
import com.lge.camera.managers.KeyManager;
import com.lge.camera.managers.LocationServiceManager;
import com.lge.camera.managers.ManagerInterfaceImpl;
import com.lge.camera.managers.ModuleInterface;
import com.lge.camera.managers.ParamUpdater;
import com.lge.camera.managers.QuickButtonManager;
import com.lge.camera.managers.ReviewThumbnailManager;
import com.lge.camera.managers.StorageManager;
import com.lge.camera.managers.TimerManager;
import com.lge.camera.settings.ListPreference;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.HandlerRunnable;
import com.lge.camera.util.SharedPreferenceUtil;
import com.lge.camera.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera module: it opens the camera device, runs its preview on the activity's texture, holds
 * the managers of the screen (focus, quick buttons, capture buttons, timer, storage, dialogs) and
 * takes them through the activity's lifecycle. Subclasses decide how a picture is taken.
 */
public abstract class BaseModule extends Module implements ModuleInterface, CamDialogInterface, FocusManager.FocusManagerInterface,
        MediaSaveService.OnQueueStatusListener, CaptureButtonManager.CaptureButtonListener {
    /**
     * Horizontal fling speed, in the pixels per second GestureDetector reports, that a swipe must
     * exceed to count.
     */
    private static final int FLING_MIN_VELOCITY = 1000;
    /**
     * The host activity's bridge; settings, UI-thread posts, views, dialogs' host and the
     * camera-change flags are all reached through it.
     */
    protected ActivityBridge mGet;
    protected DialogManager mDialogManager;
    protected FocusManager mFocusManager = null;
    protected QuickButtonManager mQuickButtonManager = null;
    protected CaptureButtonManager mCaptureButtonManager = null;
    protected TimerManager mTimerManager = null;
    protected StorageManager mStorageManager = null;
    protected ReviewThumbnailManager mReviewThumbnailManager = null;
    protected KeyManager mKeyManager = null;
    protected LocationServiceManager mLocationServiceManager = null;
    protected AnimationManager mAnimationManager = null;
    protected BarManager mBarManager = null;
    /**
     * Gathers parameter values by key; updateDeviceParameter lays them over fresh device
     * parameters, so a value set here changes the device only after setParameters.
     */
    protected ParamUpdater mParamUpdater = new ParamUpdater();
    protected View mZoomBar = null;
    /**
     * Null while no camera is open: before startCameraDeviceOnCreate, after onPauseAfter, or when
     * opening failed; most methods test it first.
     */
    protected CameraManager.CameraProxy mCameraDevice = null;
    /**
     * 0 is the rear camera here, as switchCamera and setQuickButtonByPreset treat it; switchCamera
     * toggles only between 0 and 1.
     */
    protected int mCameraId = 0;
    /**
     * Set to 0 on open and on stopPreview and to 4 by onCameraSwitchingStart;
     * childSettingMenuClicked restarts the preview only when it is 1.
     */
    protected int mCameraState = 0;
    /**
     * -1 until the camera's display orientation is known.
     */
    protected int mDisplayOrientation = -1;
    /**
     * 0 idle, 1 picture asked for, 2 shutter done.
     */
    protected int mInCaptureProgress = 0;
    protected int mNeedProgressDuringCapture = 0;
    protected boolean mIsTouchStartedFromNaviArea = false;
    /**
     * Filled by addModuleManager during init and emptied in onDestroy; lifecycle, rotation and
     * configuration calls reach the managers in the order they were added.
     */
    protected ArrayList<ManagerInterfaceImpl> mManagerList = new ArrayList<>();
    /**
     * Bound to the main looper, so messages sent to it are handled on the UI thread whatever
     * thread sends them.
     */
    protected Handler mHandler;
    private FrameLayout mContentsBase = null;
    /**
     * Set by onTextureAvailable and cleared by onTextureDestroyed; startPreview hands whatever it
     * holds to the camera.
     */
    private SurfaceTexture mSurfaceTexture = null;
    private GestureDetector mGestureDetector = null;
    private Toast mToast = null;
    /**
     * True only while onConfigurationChanged forwards the change to the managers, so they can tell
     * through isConfigChanging.
     */
    private boolean mConfigChanging = false;
    /**
     * The camera a switch asked for, or -1; startCameraDeviceOnCreate saves it to the preferences
     * and resets it before reading the id back.
     */
    private int mSwitchToCameraId = -1;

    /**
     * The handler and dialog manager exist from construction; the managers exist only after init.
     */
    public BaseModule(ActivityBridge bridge) {
        mGet = bridge;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BaseModule.this.handleMessage(msg);
            }
        };
        mDialogManager = new DialogManager(this);
    }

    /**
     * Messages of the quick buttons, the swap and the long press, by their CameraConstants names.
     */
    protected void handleMessage(Message msg) {
        CamLog.d("CameraApp", "module message : " + msg.what);
        switch (msg.what) {
            case 6:
                // 6 swaps the rear and front cameras.
                switchCamera();
                break;
            case 30:
            case 34:
                mGet.showSettingMenu(false);
                break;
            case 32:
            case 35:
                mGet.removeSettingMenu(false);
                break;
            case 36:
                if (mFocusManager != null) {
                    mFocusManager.setLongPress(true);
                    mFocusManager.doFocusLock();
                }
                break;
            // 49 moves the self-timer setting to its next entry.
            case 49:
                setNextSettingValue("key_camera_timer");
                break;
            case 50:
            case 51:
            case 52:
                // The message names the state the flash button showed when tapped (50 off, 51
                // on, 52 auto); the tap moves the flash on to the next state.
                ListPreference flash = mGet.getListPreference("flash-mode");
                if (flash != null && flash.getEntryValues() != null) {
                    CharSequence[] values = flash.getEntryValues();
                    // Entry i + 1 follows the button's state i, counting 50 as 0: with three
                    // entries 50 gives entry 1, 51 entry 2 and 52 wraps to entry 0.
                    String next = values[(msg.what - 50 + 1) % values.length].toString();
                    // The value is saved first, then childSettingMenuClicked sends it to the
                    // device and refreshes the buttons.
                    setSetting("flash-mode", next, true);
                    childSettingMenuClicked("flash-mode", next);
                }
                break;
            default:
                break;
        }
    }

    private void setNextSettingValue(String key) {
        ListPreference pref = mGet.getListPreference(key);
        if (pref != null && pref.getEntryValues() != null) {
            CharSequence[] values = pref.getEntryValues();
            // Takes the entry after the current one and wraps at the end: the value at index 2 of
            // 3 entries moves to index 0.
            String next = values[(pref.findIndexOfValue(pref.getValue()) + 1) % values.length].toString();
            setSetting(key, next, true);
            childSettingMenuClicked(key, next);
        }
    }

    /**
     * The module is closed and opened again on the other camera.
     */
    private void switchCamera() {
        // checkType 7 needs a running activity (bit 1), an open camera (bit 2) and no switch
        // already under way (bit 4); a second camera must also exist.
        if (!checkModuleValidate(7) || !getCamDeviceCapability(1)) {
            return;
        }
        // Only stored here; startCameraDeviceOnCreate writes it to the preferences when the module
        // opens again.
        mSwitchToCameraId = mCameraId == 0 ? 1 : 0;
        // The changing flag is set before changeModule so the next onResumeAfter ends the switch
        // through mGet.onCameraSwitchingEnd.
        mGet.setCameraChanging(true);
        mGet.onCameraSwitchingStart();
        mGet.changeModule();
    }

    // ---- camera device ----

    /**
     * Opens the camera the settings name and finishes the opening on the UI thread, once the
     * activity's views and settings exist.
     */
    public void startCameraDeviceOnCreate() {
        if (mSwitchToCameraId >= 0) {
            SharedPreferenceUtil.setCameraId(getAppContext(), mSwitchToCameraId);
            mSwitchToCameraId = -1;
        }
        mCameraId = mGet.getSharedPreferenceCameraId();
        // A saved id the device does not have, such as 1 on a phone with one camera, falls back to
        // the rear camera, and the fallback is saved.
        if (mCameraId >= Camera.getNumberOfCameras()) {
            mCameraId = 0;
            SharedPreferenceUtil.setCameraId(getAppContext(), 0);
        }
        // If the device cannot be opened an error dialog finishes the activity; mCameraDevice
        // stays null, so onResumeAfter does nothing.
        mCameraDevice = CameraManager.openCamera(mCameraId);
        if (mCameraDevice == null) {
            CamLog.e("CameraApp", "camera " + mCameraId + " is not available");
            DialogManager.showErrorAndFinish(getActivity(), 10);
            return;
        }
        setCameraState(0);
        Camera.Parameters params = mCameraDevice.getParameters();
        if (params != null) {
            // The size preferences are filled from this device's supported sizes; the flag tells
            // whether it is the rear camera.
            ConfigurationUtil.initializeSizePreference(getActivity(), params, mCameraId == 0);
        }
        // The rest is posted so it runs on the UI thread; the device may be released before it
        // runs, hence the null check inside.
        mGet.postOnUiThread(new HandlerRunnable() {
            public void removeRunnable() {
                mGet.removePostRunnable(this);
            }

            public void handleRun() {
                if (mCameraDevice != null) {
                    mGet.doAfterCameraOpen();
                    initializeAfterCameraOpen();
                }
            }
        });
    }

    /**
     * The settings now hold this camera's sizes; they go into the device's parameters.
     */
    protected void initializeAfterCameraOpen() {
        // Worked out here, once the activity's window exists, and used by startPreview.
        mDisplayOrientation = getCameraDisplayOrientation();
        ListPreference size = mGet.getListPreference("picture-size");
        if (size != null) {
            // The picture-size preference's value is the picture size and its extra info the
            // preview size paired with it.
            mParamUpdater.setParamValue("picture-size", size.getValue());
            mParamUpdater.setParamValue("preview-size", size.getExtraInfo());
        }
        mParamUpdater.setParamValue("flash-mode", mGet.getCurSettingValue("flash-mode"));
        // The subclass adds its focus mode before the parameters are built, so size, flash and
        // focus reach the device in one setParameters call.
        setDefaultFocusParam();
        Camera.Parameters params = updateDeviceParameter();
        if (params != null) {
            setParameters(params);
        }
    }

    protected abstract void setDefaultFocusParam();

    /**
     * Front cameras are mirrored, so their sensor angle and the screen rotation are added and then
     * negated. Example: a rear sensor at 90 with the screen at 90 gives (90 - 90 + 360) % 360 = 0;
     * a front sensor at 270 with the screen at 0 gives (360 - 270) % 360 = 90.
     */
    private int getCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(mCameraId, info);
        } catch (RuntimeException e) {
            // An id the device does not report gives 0 degrees instead of an exception.
            return 0;
        }
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : (rotation == Surface.ROTATION_180 ? 180 : (rotation == Surface.ROTATION_270 ? 270 : 0));
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public Camera.Parameters updateDeviceParameter() {
        if (mCameraDevice == null) {
            return null;
        }
        // Every call reads fresh parameters from the device and lays all gathered values over
        // them; the result changes nothing until passed to setParameters.
        Camera.Parameters params = mCameraDevice.getParameters();
        if (params != null) {
            mParamUpdater.updateAllParameters(params);
        }
        return params;
    }

    public void setParameters(Camera.Parameters params) {
        if (mCameraDevice != null && params != null) {
            try {
                // A RuntimeException from the device is logged and not rethrown.
                mCameraDevice.getCamera().setParameters(params);
            } catch (RuntimeException e) {
                CamLog.e("CameraApp", "setParameters failed", e);
            }
        }
    }

    protected abstract void setupPreview(Camera.Parameters param, boolean registerCallback);

    /**
     * With registerCallback the first preview frame calls oneShotPreviewCallbackDone.
     */
    public void startPreview(Camera.Parameters param, boolean registerCallback) {
        if (mCameraDevice == null) {
            return;
        }
        Camera camera = mCameraDevice.getCamera();
        // With no parameters given, the gathered values are built and applied first.
        Camera.Parameters params = param != null ? param : updateDeviceParameter();
        setParameters(params);
        try {
            camera.setPreviewTexture(mSurfaceTexture);
        } catch (IOException e) {
            // The preview still starts after this is logged.
            CamLog.e("CameraApp", "setPreviewTexture failed", e);
        }
        // Math.max turns the -1 of an unknown orientation into 0.
        camera.setDisplayOrientation(Math.max(mDisplayOrientation, 0));
        if (registerCallback) {
            // The one-shot callback fires for the first frame only, which takes the preview cover
            // down through oneShotPreviewCallbackDone.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                public void onPreviewFrame(byte[] data, Camera device) {
                    oneShotPreviewCallbackDone();
                }
            });
        }
        camera.startPreview();
    }

    protected void stopPreview() {
        if (mCameraDevice != null) {
            mCameraDevice.getCamera().stopPreview();
        }
        // The state returns to 0 even when no device is open.
        setCameraState(0);
    }

    /**
     * The preview is showing: the cover put up for a pause or a switch comes down.
     */
    protected void oneShotPreviewCallbackDone() {
        // 8 is View.GONE.
        mGet.setPreviewCoverVisibility(8);
    }

    public void setPreviewPrerequisiteReadyOpen() {
        if (mCameraDevice != null && mSurfaceTexture != null) {
            try {
                mCameraDevice.getCamera().setPreviewTexture(mSurfaceTexture);
            } catch (IOException e) {
                CamLog.e("CameraApp", "setPreviewTexture failed", e);
            }
        }
    }

    public CameraManager.CameraProxy getCameraDevice() {
        return mCameraDevice;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public int getCameraState() {
        return mCameraState;
    }

    protected void setCameraState(int state) {
        mCameraState = state;
    }

    /**
     * capability 1 asks for a front camera besides the rear one.
     */
    public boolean getCamDeviceCapability(int capability) {
        // Any other capability value gives false.
        return capability == 1 && Camera.getNumberOfCameras() > 1;
    }

    public boolean isAFSupported() {
        Camera.Parameters params = mCameraDevice == null ? null : mCameraDevice.getParameters();
        List<String> modes = params == null ? null : params.getSupportedFocusModes();
        // False while no camera is open.
        return modes != null && modes.contains("auto");
    }

    /**
     * Continuous focus for pictures where the camera has it, else plain auto focus, else none.
     */
    public String getFocusSetting() {
        Camera.Parameters params = mCameraDevice == null ? null : mCameraDevice.getParameters();
        List<String> modes = params == null ? null : params.getSupportedFocusModes();
        if (modes == null) {
            return null;
        }
        if (modes.contains("continuous-picture")) {
            return "continuous-picture";
        }
        return modes.contains("auto") ? "auto" : null;
    }

    public String getCameraFocusMode() {
        Camera.Parameters params = mCameraDevice == null ? null : mCameraDevice.getParameters();
        return params == null ? null : params.getFocusMode();
    }

    public void setCameraFocusMode(String focusMode) {
        // Stored in mParamUpdater as well, so the mode is kept by later updateDeviceParameter
        // calls, and applied at once.
        mParamUpdater.setParamValue("focus-mode", focusMode);
        setParameters(updateDeviceParameter());
    }

    public void setZoomStep(int step, boolean showBar, boolean updateParameters) {
        Camera.Parameters params = mCameraDevice == null ? null : mCameraDevice.getParameters();
        if (params == null || !params.isZoomSupported() || !isZoomEnableCondition()) {
            return;
        }
        // The new zoom is clamped to 0 through getMaxZoom: at a maximum of 30, zoom 30 plus 1
        // stays 30 and zoom 0 minus 1 stays 0.
        params.setZoom(Math.max(0, Math.min(params.getMaxZoom(), params.getZoom() + step)));
        setParameters(params);
    }

    public void onScaleGesture(int type) {
        // Type 1 zooms in one step; any other type zooms out one step.
        setZoomStep(type == 1 ? 1 : -1, true, true);
    }

    // ---- lifecycle ----

    /**
     * Puts the preview frame into the activity's contents and makes the managers.
     */
    public void init(FrameLayout contentsBase) {
        mContentsBase = contentsBase;
        // The preview frame goes into contentsBase first, then the hidden zoom bar is added above
        // it.
        mGet.layoutInflate(R.layout.camera_preview_frame, contentsBase);
        mZoomBar = new ZoomRenderView(getAppContext());
        mZoomBar.setVisibility(View.GONE);
        contentsBase.addView(mZoomBar);
        // Clearing first keeps a second init from listing every manager twice.
        mManagerList.clear();
        addModuleManager();
        // Listeners are set before each manager's init runs.
        setManagersListener();
        for (ManagerInterfaceImpl manager : mManagerList) {
            manager.init();
        }
        mGestureDetector = new GestureDetector(getAppContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings faster than FLING_MIN_VELOCITY count: type 1 for
                // rightward (positive velocityX), 2 for leftward; any other fling returns false
                // and is left to other handlers.
                if (Math.abs(velocityX) > FLING_MIN_VELOCITY && Math.abs(velocityX) > Math.abs(velocityY)) {
                    onGestureFlicking(velocityX > 0 ? 1 : 2, e1, e2, velocityX, velocityY);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                onGestureLongPressed(event);
            }
        });
    }

    /**
     * A subclass overriding this must also fill mManagerList; the order of adding is the order
     * lifecycle calls reach the managers.
     */
    protected void addModuleManager() {
        mFocusManager = new FocusManager(this);
        mQuickButtonManager = new QuickButtonManager(this);
        mCaptureButtonManager = new CaptureButtonManager(this, this);
        mTimerManager = new TimerManager(this);
        mStorageManager = new StorageManager(this);
        mReviewThumbnailManager = new ReviewThumbnailManager(this);
        mKeyManager = new KeyManager(this);
        mLocationServiceManager = new LocationServiceManager(this);
        mAnimationManager = new AnimationManager(this);
        mBarManager = new BarManager(this);
        mManagerList.add(mFocusManager);
        mManagerList.add(mQuickButtonManager);
        mManagerList.add(mCaptureButtonManager);
        mManagerList.add(mTimerManager);
        mManagerList.add(mStorageManager);
        mManagerList.add(mReviewThumbnailManager);
        mManagerList.add(mKeyManager);
        mManagerList.add(mLocationServiceManager);
        mManagerList.add(mAnimationManager);
        mManagerList.add(mBarManager);
    }

    protected void setManagersListener() {
        // Needs mFocusManager from addModuleManager; called before it, this would throw
        // NullPointerException.
        mFocusManager.setFocusInterface(this);
    }

    /**
     * Reopens the camera a pause released.
     */
    public void onResumeBefore() {
        // After onPauseAfter the device is null, so resuming opens it again.
        if (mCameraDevice == null) {
            startCameraDeviceOnCreate();
        }
    }

    /**
     * Runs once both the camera and the preview texture are ready: the preview starts and the
     * screen's controls come up.
     */
    public void onResumeAfter() {
        // Nothing starts when the camera could not be opened.
        if (mCameraDevice == null) {
            return;
        }
        setPreviewLayoutParam();
        setupPreview(null, true);
        for (ManagerInterfaceImpl manager : mManagerList) {
            manager.onResumeAfter();
        }
        // Buttons come from the preset only when the manager has none yet.
        if (mQuickButtonManager != null && mQuickButtonManager.isButtonListEmpty()) {
            setQuickButtonByPreset(true, false);
        }
        initializeSettingMenus();
        // Ends a camera switch begun in switchCamera.
        if (mGet.isCameraChanging()) {
            mGet.onCameraSwitchingEnd();
        }
    }

    protected abstract void initializeSettingMenus();

    public void onPauseBefore() {
        // Dialogs are handled before the managers.
        mDialogManager.onPause();
        for (ManagerInterfaceImpl manager : mManagerList) {
            manager.onPauseBefore();
        }
    }

    /**
     * The preview stops and the device is given back, unless it is kept for the next module.
     */
    public void onPauseAfter() {
        // The preview is stopped before the device is released; clearing checker bit 2 makes
        // onTextureAvailable skip setPreviewPrerequisiteReadyOpen until the bit is set again.
        stopPreview();
        CameraManager.releaseCamera(mCameraDevice);
        mCameraDevice = null;
        mGet.removeCameraDeviceChecker(2);
    }

    public void onStop() {
        hideAllToast();
    }

    public void onDestroy() {
        for (ManagerInterfaceImpl manager : mManagerList) {
            manager.onDestroy();
        }
        mManagerList.clear();
        // Drops queued messages so none reaches handleMessage after the managers are gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void restoreSettingMenus() {
        mGet.setAllSettingMenuEnable(true);
    }

    public void onChangeModuleBefore() {
        mGet.setModuleChanging(true);
    }

    protected void onChangeModuleAfter() {
        mGet.setModuleChanging(false);
    }

    /**
     * A camera switch waits a handler pass, so the cover over the old preview can show first.
     */
    public boolean isHandlerSwitchingModule() {
        return mGet.isCameraChanging();
    }

    protected void onCameraSwitchingStart() {
        setCameraState(4);
    }

    protected void onCameraSwitchingEnd() {
        mGet.setPreviewCoverVisibility(8);
    }

    public void onConfigurationChanged(Configuration config) {
        mConfigChanging = true;
        for (ManagerInterfaceImpl manager : mManagerList) {
            manager.onConfigurationChanged(config);
        }
        mConfigChanging = false;
        mDialogManager.onConfigurationChanged(config);
        setPreviewLayoutParam();
    }

    public boolean isConfigChanging() {
        return mConfigChanging;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        CamLog.d("CameraApp", "onWindowFocusChanged : " + hasFocus);
    }

    public void onUserInteraction() {
    }

    public void onMediaSaveServiceConnected(MediaSaveService service) {
        service.setQueueStatusListener(this);
    }

    public void onOrientationChanged(int degree, boolean force) {
        for (ManagerInterfaceImpl manager : mManagerList) {
            // Managers animate the rotation unless force is set.
            manager.setRotateDegree(degree, !force);
        }
        mDialogManager.setOrientationDegree(degree);
    }

    /**
     * A closed cover hides the settings and any dialog.
     */
    public void changeCoverState(boolean isCover) {
        CamLog.d("CameraApp", "changeCoverState : " + isCover);
        if (isCover) {
            mGet.setSettingMenuInvisible();
            removeRotateDialog();
        }
    }

    // ---- preview texture ----

    public void onTextureAvailable(SurfaceTexture texture, int width, int height) {
        mSurfaceTexture = texture;
        // Bit 1 records that the texture exists; onTextureDestroyed clears it.
        mGet.setCameraDeviceChecker(1);
        if ((mGet.getCameraDeviceChecker() & 2) != 0) {
            setPreviewPrerequisiteReadyOpen();
        }
    }

    public void onTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    public boolean onTextureDestroyed(SurfaceTexture texture) {
        mSurfaceTexture = null;
        mGet.removeCameraDeviceChecker(1);
        return true;
    }

    public void onTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * The texture takes the on-screen size of the chosen picture size, centred.
     */
    protected void setPreviewLayoutParam() {
        ListPreference pref = mGet.getListPreference("picture-size");
        // getExtraInfo2 holds the on-screen size as a size string; no preference or a string Utils
        // cannot parse leaves the layout as it is.
        String screen = pref == null ? null : pref.getExtraInfo2();
        int[] size = Utils.sizeStringToArray(screen);
        if (size == null) {
            return;
        }
        mGet.setTextureLayoutParams(size[0], size[1], -1);
        if (mFocusManager != null) {
            boolean landscape = Utils.isConfigureLandscape(getActivity().getResources());
            // In portrait the two numbers swap, so a size of a by b gives a focus window b wide
            // and a high.
            mFocusManager.setFocusAreaWindow(landscape ? size[0] : size[1], landscape ? size[1] : size[0], 0);
        }
    }

    public void setContentFrameLayoutParam(RelativeLayout.LayoutParams params) {
        if (mContentsBase != null) {
            mContentsBase.setLayoutParams(params);
        }
    }

    public View getPreviewFrameLayout() {
        return mContentsBase;
    }

    // ---- capture ----

    public abstract boolean doTimerShotByRemoteShutter();

    public abstract void setPreviewCallback(boolean on);

    public abstract void resetPreviewBuffer();

    protected abstract void onCameraShutterButtonClicked();

    protected void onTakePictureBefore() {
        // Only capture button type 1 is turned off during the capture.
        enableControls(false);
    }

    protected void onTakePictureAfter() {
        enableControls(true);
    }

    protected void enableControls(boolean enable) {
        setCaptureButtonEnable(enable, 1);
    }

    public void setCaptureButtonEnable(boolean enable, int type) {
        if (mCaptureButtonManager != null) {
            mCaptureButtonManager.setButtonEnable(enable, type);
        }
    }

    /**
     * A self-timer is set when "key_camera_timer" holds a number of seconds above 0.
     */
    public boolean isShutterKeyOptionTimerActivated() {
        String timer = mGet.getCurSettingValue("key_camera_timer");
        // "3" or "10" count as a timer; "0", "off" or null do not.
        return timer != null && timer.matches("[1-9][0-9]*");
    }

    public boolean isTimerShotCountdown() {
        return mTimerManager != null && mTimerManager.isTimerShotCountdown();
    }

    public boolean isQuickViewAniStarted() {
        return mReviewThumbnailManager != null && mReviewThumbnailManager.isQuickViewAniStarted();
    }

    /**
     * Each bit names a condition that must hold: 1 the activity runs, 2 the camera is open, 4 no
     * camera switch, 8 no capture asked for, 16 no capture waiting for its shutter, 32 and 64 no
     * recording (this camera records none).
     */
    public boolean checkModuleValidate(int checkType) {
        // The bits are tested in turn and the first that fails returns false: checkType 7 needs a
        // running activity, an open camera and no switch under way.
        if ((checkType & 1) != 0 && (mGet.isPaused() || getActivity().isFinishing())) {
            return false;
        }
        if ((checkType & 2) != 0 && mCameraDevice == null) {
            return false;
        }
        if ((checkType & 4) != 0 && mGet.isCameraChanging()) {
            return false;
        }
        if ((checkType & 8) != 0 && mInCaptureProgress != 0) {
            return false;
        }
        // Bit 16 fails only while mInCaptureProgress is 1; state 2 passes it but still fails bit
        // 8.
        return (checkType & 16) == 0 || mInCaptureProgress != 1;
    }

    public boolean checkFocusOnShutterButton() {
        // Without a focus manager nothing holds the shutter back.
        return mFocusManager == null || mFocusManager.checkFocusOnShutterButton();
    }

    public boolean checkFocusStateForChangingSetting() {
        return mFocusManager == null || mFocusManager.checkFocusStateForChangingSetting();
    }

    public int getFocusState() {
        // 0 while there is no focus manager.
        return mFocusManager == null ? 0 : mFocusManager.getFocusState();
    }

    public void setFocusState(int state) {
        if (mFocusManager != null) {
            mFocusManager.setFocusState(state);
        }
    }

    public void setLongPress(boolean longPress) {
        if (mFocusManager != null) {
            mFocusManager.setLongPress(longPress);
        }
    }

    public void hideZoomBar(boolean animation, boolean direct, boolean force) {
        if (mZoomBar != null) {
            mZoomBar.setVisibility(View.GONE);
        }
    }

    // ---- storage ----

    public String getStorageDir(int storage) {
        return mStorageManager == null ? null : mStorageManager.getStorageDir(storage);
    }

    public String getCurDir() {
        return mStorageManager == null ? null : mStorageManager.getStorageDir(mStorageManager.getCurrentStorage());
    }

    public long getFreeSpace(int storage) {
        // -1 without a storage manager, which checkStorage would treat as missing storage.
        return mStorageManager == null ? -1 : mStorageManager.getFreeSpace(storage);
    }

    public boolean checkStorage() {
        // A type 1 check of the current storage; before the storage manager exists, saving is
        // assumed possible.
        return mStorageManager == null || checkStorage(1, mStorageManager.getCurrentStorage());
    }

    /**
     * False when a picture cannot be saved; the dialog that says why is shown on the UI thread:
     * 126 for storage that is not there, 122 for a full internal and 123 for a full external one.
     */
    public boolean checkStorage(int checkType, int storage) {
        if (mStorageManager == null) {
            return true;
        }
        long free = getFreeSpace(storage);
        // Both a known free space and the manager's own isAvailableTakePicture must hold.
        if (free >= 0 && mStorageManager.isAvailableTakePicture()) {
            return true;
        }
        // Example: free -1 gives 126 whatever the storage; a known free space on storage 1 that
        // fails the check gives 123.
        final int dialogId = free < 0 ? 126 : (storage == 1 ? 123 : 122);
        // False returns at once; the dialog follows later on the UI thread and is skipped while a
        // rotate dialog is showing.
        mGet.runOnUiThread(new HandlerRunnable() {
            public void removeRunnable() {
                mGet.removePostRunnable(this);
            }

            public void handleRun() {
                if (!mDialogManager.isRotateDialogVisible()) {
                    showDialog(dialogId);
                }
            }
        });
        return false;
    }

    public void notifyNewMedia(Uri uri, boolean updateThumbnail) {
        FileManager.broadcastNewMedia(getAppContext(), uri);
    }

    // ---- quick buttons and settings ----

    /**
     * Rear preset 1 or front preset 2; a camera without flash gets no flash button.
     */
    public void setQuickButtonByPreset(boolean show, boolean animation) {
        if (mQuickButtonManager == null || mCameraDevice == null) {
            return;
        }
        Camera.Parameters params = mCameraDevice.getParameters();
        // A flash button needs flash modes on the device and a flash-mode preference.
        boolean hasFlash = params != null && params.getSupportedFlashModes() != null && mGet.getListPreference("flash-mode") != null;
        mQuickButtonManager.setQuickButtons(mCameraId == 0 ? 1 : 2, hasFlash ? 0 : 2, true, show);
    }

    public void setQuickButtonIndex(int buttonId, int index) {
        if (mQuickButtonManager != null) {
            mQuickButtonManager.setButtonIndex(buttonId, index);
        }
    }

    public void setQuickButtonSelected(int buttonId, boolean selected) {
        if (mQuickButtonManager != null) {
            mQuickButtonManager.setSelected(buttonId, selected);
        }
    }

    public void setButtonEnable(int buttonId, boolean enable, boolean updateView) {
        if (mQuickButtonManager != null) {
            mQuickButtonManager.setEnable(buttonId, enable);
        }
    }

    /**
     * A new picture size or flash goes to the device; the quick buttons show the new value.
     */
    public void childSettingMenuClicked(String key, String value) {
        if ("picture-size".equals(key)) {
            ListPreference pref = mGet.getListPreference(key);
            mParamUpdater.setParamValue("picture-size", value);
            mParamUpdater.setParamValue("preview-size", pref == null ? null : pref.getExtraInfo());
            // Only a running preview (state 1) is restarted to pick up the new preview size;
            // otherwise the values wait for the next updateDeviceParameter.
            if (mCameraState == 1) {
                stopPreview();
                setPreviewLayoutParam();
                setupPreview(null, false);
            }
        } else if ("flash-mode".equals(key)) {
            mParamUpdater.setParamValue("flash-mode", value);
            // Flash is applied to the device at once.
            setParameters(updateDeviceParameter());
        }
        if (mQuickButtonManager != null) {
            mQuickButtonManager.updateButton(100);
        }
    }

    public void setSetting(String key, String value, boolean save) {
        mGet.setSetting(key, value, save);
    }

    public void setSettingMenuEnable(String key, boolean enable) {
        mGet.setSettingMenuEnable(key, enable);
    }

    public String getSettingValue(String key) {
        return mGet.getCurSettingValue(key);
    }

    public int getSettingIndex(String key) {
        return mGet.getSettingIndex(key);
    }

    public boolean getSettingMenuEnable(String key) {
        return mGet.getSettingMenuEnable(key);
    }

    public int getSettingMargin() {
        return mGet.getSettingMargin();
    }

    public String getCurListPrefEntry(String key) {
        ListPreference pref = mGet.getListPreference(key);
        int index = pref == null ? -1 : pref.findIndexOfValue(pref.getValue());
        // The index test comes first, so a missing preference (index -1) never reaches getEntries;
        // a value not among the entries also gives null.
        return index < 0 || pref.getEntries() == null ? null : pref.getEntries()[index].toString();
    }

    /**
     * index 1 is the preview size, any other the on-screen size.
     */
    public String getCurListPrefExtraInfo(String key, int index) {
        ListPreference pref = mGet.getListPreference(key);
        if (pref == null) {
            return null;
        }
        return index == 1 ? pref.getExtraInfo() : pref.getExtraInfo2();
    }

    public boolean isSettingMenuVisible() {
        return mGet.isSettingMenuVisible();
    }

    public void removeSettingMenu(boolean useAnimation) {
        mGet.removeSettingMenu(useAnimation);
    }

    public void doInitSettingOrder() {
        mGet.doInitSettingOrder();
    }

    public void onShowSettingEnd() {
        if (mFocusManager != null) {
            mFocusManager.hideAndCancelAllFocus(false);
        }
    }

    public void onRemoveSettingEnd() {
        // Focus callbacks are registered again only when the subclass allows focusing now.
        if (mFocusManager != null && isFocusEnableCondition()) {
            mFocusManager.registerCallback(true);
        }
    }

    // ---- dialogs and toasts ----

    public void showDialog(int dialogId) {
        mDialogManager.showDialogPopup(dialogId);
    }

    public int getDialogID() {
        return mDialogManager.getDialogID();
    }

    public boolean isRotateDialogVisible() {
        return mDialogManager.isRotateDialogVisible();
    }

    public void removeRotateDialog() {
        mDialogManager.onDismissRotateDialog();
    }

    public boolean isProgressDialogVisible() {
        return mDialogManager.isProgressDialogVisible();
    }

    /**
     * Shows or takes down the progress dialog dialogId (4 processing, 6 saving).
     */
    public void showProgressDialog(boolean show, int delay, int dialogId) {
        if (show) {
            // A show is dropped while any rotate dialog is up; a hide dismisses only when the
            // visible progress dialog is this dialogId.
            if (!mDialogManager.isRotateDialogVisible()) {
                showDialog(dialogId);
            }
        } else if (mDialogManager.isProgressDialogVisible() && mDialogManager.getDialogID() == dialogId) {
            mDialogManager.onDismissRotateDialog();
        }
    }

    public View inflateView(int layoutId) {
        return mGet.layoutInflate(layoutId, null);
    }

    public void showToast(final String message, final long duration) {
        mGet.runOnUiThread(new HandlerRunnable() {
            public void removeRunnable() {
                mGet.removePostRunnable(this);
            }

            public void handleRun() {
                // One toast at a time: the previous one is cancelled first.
                hideAllToast();
                // Durations above 2000 ms show long and up to 2000 short, so showToastConstant's
                // 2000 is short.
                mToast = Toast.makeText(getAppContext(), message, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    public void showToastConstant(String message) {
        showToast(message, 2000);
    }

    public void hideAllToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * This camera shows no indicators.
     */
    public void updateIndicator(int indicatorId, int value, boolean visible) {
    }

    // ---- touch and keys ----

    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event; the focus manager sees them only while the
        // activity is running (bit 1).
        boolean handled = mGestureDetector != null && mGestureDetector.onTouchEvent(event);
        if (mFocusManager != null && checkModuleValidate(1)) {
            mFocusManager.onTouchEvent(event);
        }
        return handled;
    }

    public abstract void onGestureFlicking(int type, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    public abstract void onGestureLongPressed(MotionEvent event);

    public abstract boolean onShutterDown(int keyCode, KeyEvent event);

    public abstract boolean onShutterUp(int keyCode, KeyEvent event);

    public abstract void onCameraKeyUp(KeyEvent event);

    public abstract void onCameraKeyLongPressed(KeyEvent event);

    public abstract boolean onVolumeKeyLongPressed(int keyCode, KeyEvent event);

    public abstract boolean isEnableVolumeKey();

    public abstract boolean doVolumeUpKey();

    public abstract boolean doHeadSetHookAndMediaKey(KeyEvent event);

    /**
     * Back goes to doBackKey; the camera key and, where enabled, the volume keys work the
     * shutter; a headset key takes a picture unless the module refuses it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first down of back is handled; repeats return false.
                return event.getRepeatCount() == 0 && doBackKey();
            case KeyEvent.KEYCODE_CAMERA:
                if (event.getRepeatCount() == 0) {
                    onShutterDown(keyCode, event);
                } else if (event.getRepeatCount() == 1) {
                    onCameraKeyLongPressed(event);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!isEnableVolumeKey()) {
                    return false;
                }
                // The key manager decides whether this down is a long press; if not, a first press
                // works the shutter unless volume up is taken by doVolumeUpKey, which is never
                // asked for volume down.
                if (mKeyManager != null && mKeyManager.onVolumeKeyDown(event)) {
                    onVolumeKeyLongPressed(keyCode, event);
                } else if (event.getRepeatCount() == 0 && !(keyCode == KeyEvent.KEYCODE_VOLUME_UP && doVolumeUpKey())) {
                    onShutterDown(keyCode, event);
                }
                return true;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // True from doHeadSetHookAndMediaKey means the module dealt with the key itself.
                if (event.getRepeatCount() == 0 && !doHeadSetHookAndMediaKey(event)) {
                    onCameraShutterButtonClicked();
                }
                return true;
            default:
                return false;
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                onShutterUp(keyCode, event);
                onCameraKeyUp(event);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!isEnableVolumeKey()) {
                    return false;
                }
                // Read before onVolumeKeyUp is told of the release, so a long press that ended
                // here does not also release the shutter.
                boolean longPressed = mKeyManager != null && mKeyManager.isVolumeLongKeyPressed();
                if (mKeyManager != null) {
                    mKeyManager.onVolumeKeyUp();
                }
                if (!longPressed) {
                    onShutterUp(keyCode, event);
                }
                return true;
            default:
                return false;
        }
    }

    // ---- host access ----

    public Activity getActivity() {
        return mGet.getActivity();
    }

    public Context getAppContext() {
        return mGet.getAppContext();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public View findViewById(int id) {
        return mGet.findViewById(id);
    }

    public View layoutInflate(int layoutId, ViewGroup root) {
        return mGet.layoutInflate(layoutId, root);
    }

    public int getOrientationDegree() {
        return mGet.getOrientationDegree();
    }

    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    public boolean isPaused() {
        return mGet.isPaused();
    }

    public boolean isModuleChanging() {
        return mGet.isModuleChanging();
    }

    public Bitmap getReviewThumbBmp() {
        return mGet.getReviewThumbBmp();
    }

    public void setReviewThumbBmp(Bitmap bitmap) {
        mGet.setReviewThumbBmp(bitmap);
    }

    public void postOnUiThread(Object action, long delayMillis) {
        mGet.postOnUiThread(action, delayMillis);
    }

    public void removePostRunnable(Object action) {
        mGet.removePostRunnable(action);
    }

    public void runOnUiThread(Object action) {
        mGet.runOnUiThread(action);
    }

    public Location getCurLocation() {
        return getCurrentLocation();
    }

    public Location getCurrentLocation() {
        // Null until the managers exist.
        return mLocationServiceManager == null ? null : mLocationServiceManager.getCurrentLocation();
    }
}
