/*
 * Hosts the camera screen and forwards Android lifecycle, input, preview-texture and settings
 * callbacks to one current module taken from a map keyed by mode name. initModuleOnCreate builds
 * that module by reflection, starts its camera device, inflates the base layout, creates the
 * preview texture, and then hands the content frame to the module. onResume runs the module's
 * resume-before step and posts a runnable whose resume-after step needs both a live texture and a
 * camera-open bit. The bound media save service, the lock-guarded review thumbnail and the texture
 * state are shared across these paths. A module change fully closes the current module, selects
 * one again and reopens it on the same content view.
 */
package com.lge.camera.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.app.remoteshutter.R;
import com.lge.camera.components.CameraTextureView;
import com.lge.camera.components.LayoutChangeNotifier;
import com.lge.camera.constants.CameraConstants;
import com.lge.camera.constants.FunctionProperties;
import com.lge.camera.device.CameraDeviceUtils;
import com.lge.camera.file.MediaSaveService;
import com.lge.camera.settings.ListPreference;
import com.lge.camera.systeminput.BroadCastReceiverManager;
import com.lge.camera.systeminput.ReceiverInterface;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.CheckStatusManager;
import com.lge.camera.util.HandlerRunnable;
import com.lge.camera.util.SharedPreferenceUtil;
import com.lge.camera.util.Utils;

import java.util.HashMap;

/**
 * Acts as its own texture, layout and receiver listener, so these events reach the current module
 * through this activity. Most delegating methods do nothing, or return false, null or 0, while no
 * module is selected.
 */
public class CameraActivity extends ExpandActivity implements CameraTextureView.CameraTextureListener, LayoutChangeNotifier.Listener, ReceiverInterface {
    /**
     * Only createModule fills this map, and the shown code only ever puts the "mode_normal" key
     * into it, which is the key both select methods look up.
     */
    protected HashMap<String, BaseModule> mModuleMap = new HashMap();
    protected CameraTextureView mPreviewTexture = null;
    protected FrameLayout mContentsBaseView = null;
    protected BaseModule mCurrentModule = null;
    protected BroadCastReceiverManager mReceiverManager = null;
    /**
     * Texture readiness: 0 before the surface is available or after it is destroyed, 1 once it is
     * available, and 2 after the first frame update. The resume-after runnable only needs this
     * value to be non-zero.
     */
    protected int mTextureState = 0;
    /**
     * This activity owns the bitmap. A replaced bitmap is recycled in setReviewThumbBmp, and
     * onPause recycles and clears the current one, so callers should not keep using a returned
     * bitmap across those calls.
     */
    protected Bitmap mReviewThumbBmp = null;
    protected MediaSaveService mMediaSaveService = null;
    /**
     * On connect the service is taken from the local binder and passed to the current module at
     * once. A module selected later is not told here and can read the service through
     * getMediaSaveService.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            if (CameraActivity.this.mMediaSaveService != null) {
                // The queue status listener is set to null before the reference is dropped, so the
                // service keeps no listener from this side after the disconnect.
                CameraActivity.this.mMediaSaveService.setQueueStatusListener(null);
                CameraActivity.this.mMediaSaveService = null;
            }
        }

        public void onServiceConnected(ComponentName compName, IBinder service) {
            CameraActivity.this.mMediaSaveService = ((MediaSaveService.LocalBinder) service).getService();
            if (CameraActivity.this.mMediaSaveService != null && CameraActivity.this.mCurrentModule != null) {
                CameraActivity.this.mCurrentModule.onMediaSaveServiceConnected(CameraActivity.this.mMediaSaveService);
            }
        }
    };
    /**
     * Posted from onResume with a 100 ms delay, and from doAfterCameraOpen and onTextureAvaliable
     * with no delay. Each run checks module validity for state type 1, a non-zero texture state
     * and bit 2 of the camera device checker, so the texture and camera-open callbacks may arrive
     * in either order.
     */
    public HandlerRunnable mDoOnResumeAfterRunnable = new HandlerRunnable() {
        // Lets onPause cancel a pending run through removePostRunnable.
        public void removeRunnable() {
            CameraActivity.this.removePostRunnable(this);
        }

        public void handleRun() {
            if (CameraActivity.this.checkModuleValidate(1) && CameraActivity.this.mTextureState != 0 && (CameraActivity.this.getCameraDeviceChecker() & 2) != 0) {
                CamLog.d("CameraApp", "CheckTextureViewRunnable:onResumeAfter.");
                if (CameraActivity.this.mCurrentModule != null) {
                    CameraActivity.this.mCurrentModule.onResumeAfter();
                }
            }
        }
    };
    /**
     * Guards the swap and the read of mReviewThumbBmp, so a recycle in the setter and a check in
     * the getter cannot interleave.
     */
    private Object mLock = new Object();

    public CameraActivity() {
        // A static instance counter, raised here and lowered in finalize; the shown code only logs
        // it.
        CameraConstants.APP_CAMERA_INSTANCE_COUNT++;
        CamLog.i("CameraApp", "construct CAMERA app_instance_cnt = " + CameraConstants.APP_CAMERA_INSTANCE_COUNT);
    }

    private void bindMediaSaveService() {
        // Flag 1 is Context.BIND_AUTO_CREATE. The bind happens in onStart and the unbind in
        // onStop, so the connection follows the started lifetime.
        bindService(new Intent(this, MediaSaveService.class), this.mConnection, 1);
    }

    private void unbindMediaSaveService() {
        // This call must stay paired with the bind in onStart, because Android throws when a
        // connection that is not bound is unbound.
        if (this.mConnection != null) {
            unbindService(this.mConnection);
        }
    }

    public MediaSaveService getMediaSaveService() {
        return this.mMediaSaveService;
    }

    public CameraActivity getActivity() {
        return this;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The static flag is reset both here and in onDestroy, so each new activity starts with it
        // false.
        Module.sFirstTaken = false;
        super.onCreate(savedInstanceState);
        // mCurrentModule is still null at this point; the shown createBroadCastReceiver ignores
        // its argument and registers receivers against this activity.
        createBroadCastReceiver(this.mCurrentModule);
        FunctionProperties.initRenesasModelInfo();
    }

    /**
     * Order matters here: the module must exist and have started its camera device before the
     * layout is set, and init receives the content frame only after the settings views and the
     * overlay stub are inflated. If no "mode_normal" module was created, no views are set up at
     * all.
     */
    protected void initModuleOnCreate() {
        CamLog.d("CameraApp", "initModuleOnCreate : start");
        createModule();
        selectModuleOnCreate();
        if (this.mCurrentModule != null) {
            CamLog.i("CameraApp", "startCameraDeviceOnCreate");
            this.mCurrentModule.startCameraDeviceOnCreate();
            setContentView(R.layout.camera_base);
            this.mPreviewTexture = new CameraTextureView(this);
            // The texture is acquired with this activity as listener, and that later drives
            // onTextureAvaliable and the other texture callbacks below.
            this.mPreviewTexture.acquireTextureView(this);
            if (this.mSettingManager != null) {
                this.mSettingManager.inflateSetting();
                this.mSettingManager.createSetting();
            }
            inflateStub(R.id.stub_camera_overlay);
            this.mContentsBaseView = (FrameLayout) findViewById(R.id.contents_base);
            this.mCurrentModule.init(this.mContentsBaseView);
        }
        CamLog.d("CameraApp", "initModuleOnCreate : end");
    }

    public void onStart() {
        CamLog.d("CameraApp", "CameraActivity : onStart");
        super.onStart();
        bindMediaSaveService();
    }

    public void onResume() {
        CamLog.d("CameraApp", "CameraActivity : onResume-start");
        this.mPaused = false;
        // When the entry check fails, only the superclass resume and checkCameraOut run, and the
        // module is not touched.
        if (CheckStatusManager.checkEnterApplication(this, true)) {
            // Re-acquires the listener that onPause released with releaseAcquired(false), and
            // makes the texture visible; 0 is View.VISIBLE.
            if (!(this.mPreviewTexture == null || this.mPreviewTexture.isAcquiredListener())) {
                this.mPreviewTexture.setTextureVisibility(0);
                this.mPreviewTexture.acquireTextureView(this);
            }
            changeModuleOnResume();
            if (this.mCurrentModule != null) {
                // onResumeBefore runs before super.onResume. The matching after-step is deferred
                // through the runnable, which still waits for texture and camera readiness.
                this.mCurrentModule.onResumeBefore();
            }
            super.onResume();
            postOnUiThread(this.mDoOnResumeAfterRunnable, 100);
            CamLog.d("CameraApp", "CameraActivity : onResume-end");
            return;
        }
        super.onResume();
        CheckStatusManager.checkCameraOut(this);
    }

    public void onPause() {
        CamLog.d("CameraApp", "CameraActivity : onPause");
        this.mPaused = true;
        // Cancels a pending resume-after run so that it cannot reach a module that is pausing.
        removePostRunnable(this.mDoOnResumeAfterRunnable);
        if (this.mCurrentModule != null) {
            // The module's pause is split around super.onPause: the before-step runs first and the
            // after-step once the superclass has paused.
            this.mCurrentModule.onPauseBefore();
        }
        super.onPause();
        if (this.mCurrentModule != null) {
            this.mCurrentModule.onPauseAfter();
        }
        // Recycled on every pause, so getReviewThumbBmp returns null until a new thumbnail is set.
        if (this.mReviewThumbBmp != null) {
            this.mReviewThumbBmp.recycle();
            this.mReviewThumbBmp = null;
        }
        if (this.mPreviewTexture != null) {
            this.mPreviewTexture.releaseAcquired(false);
        }
        // Shows the preview cover with its image cleared while paused. mCameraChanging is reset
        // here so that a switch cut short by the pause does not leave the flag set.
        setPreviewCoverVisibility(0);
        this.mCameraChanging = false;
    }

    public void onStop() {
        CamLog.d("CameraApp", "CameraActivity : onStop");
        super.onStop();
        if (this.mCurrentModule != null) {
            this.mCurrentModule.onStop();
        }
        // Unbinds after the module's onStop, so the module can still reach the service during its
        // stop step.
        unbindMediaSaveService();
    }

    public void onDestroy() {
        CamLog.d("CameraApp", "CameraActivity : onDestroy");
        Module.sFirstTaken = false;
        // Receivers are released before super.onDestroy and before the module is destroyed.
        releaseBroadCastReceiver();
        super.onDestroy();
        if (this.mCurrentModule != null) {
            this.mCurrentModule.onDestroy();
            this.mCurrentModule = null;
        }
        if (this.mModuleMap != null) {
            this.mModuleMap.clear();
        }
        if (this.mPreviewTexture != null) {
            this.mPreviewTexture.unbindTextureView();
            this.mPreviewTexture = null;
        }
        this.mMediaSaveService = null;
        this.mContentsBaseView = null;
        FunctionProperties.releaseRenesasModelSet();
        // Ends the whole process, so every cleanup step above has to come before this call; the
        // static fields are lost with the process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (this.mCurrentModule != null) {
            this.mCurrentModule.onConfigurationChanged(config);
        }
    }

    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that getIntent returns the new intent while changeModule runs.
        setIntent(intent);
        CamLog.d("CameraApp", String.format("start with new intent"));
        changeModule();
        super.onNewIntent(intent);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.mCurrentModule != null) {
            // mIsJustGetWindowFocus becomes true only when focus is gained while the module's
            // camera state is 1, and false in every other case.
            if (!hasFocus) {
                this.mIsJustGetWindowFocus = false;
            } else if (this.mCurrentModule.getCameraState() == 1) {
                this.mIsJustGetWindowFocus = true;
            } else {
                this.mIsJustGetWindowFocus = false;
            }
            this.mCurrentModule.onWindowFocusChanged(hasFocus);
        }
    }

    public void onUserInteraction() {
        super.onUserInteraction();
        if (this.mCurrentModule != null) {
            this.mCurrentModule.onUserInteraction();
        }
    }

    public int getSharedPreferenceCameraId() {
        return SharedPreferenceUtil.getCameraId(getAppContext());
    }

    public void doAfterCameraOpen() {
        CamLog.d("CameraApp", "doAfterCameraOpen");
        if (this.mSettingManager != null) {
            this.mSettingManager.refreshPictureSize();
            this.mSettingManager.buildSettingMenu();
            this.mSettingManager.initSettingExpandables();
        }
        // Recorded before the test and the post below, so the runnable's bit-2 check can pass on
        // its next run.
        setCameraDeviceChecker(2);
        if (this.mCurrentModule != null) {
            // Preview prerequisites are marked ready, and the runnable is posted at once, only
            // when bit 1 is also set; otherwise the posts from onResume and the texture callback
            // remain.
            if ((getCameraDeviceChecker() & 1) != 0) {
                this.mCurrentModule.setPreviewPrerequisiteReadyOpen();
                postOnUiThread(this.mDoOnResumeAfterRunnable, 0);
                CamLog.d("CameraApp", "doAfterCameraOpen:setPreviewPrerequisiteReadyOpen");
            }
        }
    }

    private void createModule() {
        // The only module registered, under the "mode_normal" key.
        createModule("mode_normal", DefaultCameraModule.class.getName());
    }

    private void createModule(String key, String className) {
        try {
            // Needs a public constructor that takes an ActivityBridge, with this activity passed
            // as the bridge. Any failure is only logged and leaves the key absent, after which
            // selectModuleOnCreate leaves mCurrentModule null and initModuleOnCreate skips all
            // view setup.
            BaseModule instance = (BaseModule) Class.forName(className).getConstructor(new Class[]{ActivityBridge.class}).newInstance(new Object[]{this});
            if (this.mModuleMap != null) {
                this.mModuleMap.put(key, instance);
            }
        } catch (Exception e) {
            CamLog.e("CameraApp", "registerReceiver error : " + e);
        }
    }

    private void selectModuleOnCreate() {
        // Unlike selectModule, this path has no fallback module, so mCurrentModule stays null.
        if (this.mModuleMap == null || !this.mModuleMap.containsKey("mode_normal")) {
            CamLog.e("CameraApp", "Module Map is empty, create default module;");
            return;
        }
        this.mCurrentModule = this.mModuleMap.get("mode_normal");
        CamLog.d("CameraApp", "Select Module onCreate : mode_normal");
    }

    protected void selectModule() {
        String moduleKey = "mode_normal";
        // The fallback constructs a DefaultCameraModule directly and does not add it to the map.
        if (this.mModuleMap == null || !this.mModuleMap.containsKey(moduleKey)) {
            CamLog.e("CameraApp", "Module Map is empty, create default module;");
            this.mCurrentModule = new DefaultCameraModule(this);
            return;
        }
        if ("front".equals(getCurSettingValue("key_swap")) && "mode_normal".equals(moduleKey)) {
            this.mCurrentModule = this.mModuleMap.get(moduleKey);
        } else {
            this.mCurrentModule = this.mModuleMap.get(moduleKey);
        }
        CamLog.d("CameraApp", "###Select Module : " + moduleKey);
    }

    public void changeModule() {
        CamLog.d("CameraApp", "##[ChangeModule]");
        // Runs only while not paused or finishing. The module's pre-change step always runs first,
        // then the switch runs either posted to the UI thread or inline, as
        // isHandlerSwitchingModule decides.
        if (this.mCurrentModule != null && !isPaused() && !isFinishing()) {
            this.mCurrentModule.onChangeModuleBefore();
            if (this.mCurrentModule.isHandlerSwitchingModule()) {
                postOnUiThread(new HandlerRunnable() {
                    public void removeRunnable() {
                        CameraActivity.this.removePostRunnable(this);
                    }

                    public void handleRun() {
                        CamLog.d("CameraApp", "Change module : handler switch.");
                        CameraActivity.this.directChangeModule();
                    }
                });
            } else {
                directChangeModule();
            }
        }
    }

    private void directChangeModule() {
        // Re-checked because the posted path may run after a pause or a finish has started.
        if (this.mCurrentModule != null && !isPaused() && !isFinishing()) {
            // During a camera switch the cover is sized from the picture size; otherwise
            // keepCameraDevice is called before closeModule runs the old module's stop and destroy
            // steps.
            if (isCameraChanging()) {
                setPreviewCoverLayoutParams(true);
            } else {
                CameraDeviceUtils.keepCameraDevice();
            }
            // Since the map holds only the "mode_normal" entry, the module just closed is usually
            // the same instance that is reopened, so its destroy step must leave it fit for a
            // fresh init.
            closeModule(this.mCurrentModule);
            selectModule();
            openModule(this.mCurrentModule);
            this.mCurrentModule.onChangeModuleAfter();
        }
    }

    protected void changeModuleOnResume() {
    }

    /**
     * Mirrors the create path but reuses the existing content view. The cover snapshot is taken
     * only while the camera is changing and the module is valid for state type 1, and it is taken
     * before init.
     */
    private void openModule(BaseModule openModule) {
        CamLog.d("CameraApp", "##[openModule] - start");
        if (openModule != null) {
            openModule.startCameraDeviceOnCreate();
            if (isCameraChanging() && checkModuleValidate(1)) {
                displayPreviewCoverDuringSwitching();
            }
            openModule.init(this.mContentsBaseView);
            openModule.onResumeBefore();
        }
        CamLog.d("CameraApp", "##[openModule] - end");
    }

    /**
     * Drives the module through pause, stop and destroy in lifecycle order and restores its
     * settings menus. It then empties the content view, so the next init starts with no child
     * views.
     */
    private void closeModule(BaseModule closeModule) {
        CamLog.d("CameraApp", "##[closeModule] - start");
        if (closeModule != null) {
            closeModule.onPauseBefore();
            closeModule.onPauseAfter();
            closeModule.onStop();
            closeModule.onDestroy();
            closeModule.restoreSettingMenus();
        }
        if (this.mContentsBaseView != null) {
            this.mContentsBaseView.removeAllViews();
        }
        CamLog.d("CameraApp", "##[closeModule] - end");
    }

    protected void displayPreviewCoverDuringSwitching() {
        TextureView previewTexture = getTextureView();
        if (previewTexture == null) {
            CamLog.d("CameraApp", "TextureView is null. return.");
            return;
        }
        View coverViewBackground = findViewById(R.id.preview_cover_view_bg);
        ImageView coverView = (ImageView) findViewById(R.id.preview_cover_view);
        if (coverView != null && coverViewBackground != null) {
            CamLog.d("CameraApp", "##[DisplayPreviewCoverDuringSwitching] - start");
            // Captures the preview at half its width and height, for example 540×960 from a
            // 1080×1920 view. FIT_CENTER then scales the image back up to fill the cover.
            Bitmap previewBmp = previewTexture.getBitmap(previewTexture.getWidth() / 2, previewTexture.getHeight() / 2);
            coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            coverView.setImageBitmap(previewBmp);
            coverViewBackground.setVisibility(0);
            CamLog.d("CameraApp", "##[DisplayPreviewCoverDuringSwitching] - end");
        }
    }

    /**
     * With isStart true, the cover is sized from the extra info of the picture-size preference; if
     * the preference or the parsed size is missing, the cover keeps its layout. With isStart
     * false, it resets to -1, which is MATCH_PARENT, with all margins at zero.
     */
    protected void setPreviewCoverLayoutParams(boolean isStart) {
        ImageView coverView = (ImageView) findViewById(R.id.preview_cover_view);
        if (coverView != null) {
            RelativeLayout.LayoutParams params;
            if (isStart) {
                ListPreference listPref = getListPreference("picture-size");
                if (listPref != null) {
                    String screenSize = listPref.getExtraInfo2();
                    int[] sizeArray = Utils.sizeStringToArray(screenSize);
                    if (sizeArray != null) {
                        params = Utils.getRelativeLayoutParams(this, sizeArray[0], sizeArray[1]);
                        coverView.setLayoutParams(params);
                        return;
                    }
                }
                return;
            }
            // The cast assumes the cover's parent is a RelativeLayout.
            params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            params.width = -1;
            params.height = -1;
            params.setMarginStart(0);
            params.setMarginEnd(0);
            params.topMargin = 0;
            params.bottomMargin = 0;
            coverView.setLayoutParams(params);
        }
    }

    /**
     * The animation and drawable are cleared on every call, so a switching snapshot is dropped
     * whether the cover is shown or hidden. Any non-zero visibility also restores the full-size
     * layout.
     */
    public void setPreviewCoverVisibility(int visibility) {
        View coverViewBackground = findViewById(R.id.preview_cover_view_bg);
        ImageView coverView = (ImageView) findViewById(R.id.preview_cover_view);
        if (coverView != null && coverViewBackground != null) {
            coverView.clearAnimation();
            coverView.setBackgroundColor(-16777216);
            coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Utils.clearImageViewDrawable(coverView);
            coverViewBackground.setVisibility(visibility);
            if (visibility != 0) {
                setPreviewCoverLayoutParams(false);
            }
        }
    }

    /**
     * The start event is passed on at once, module first and then the remote shutter; the end
     * event below is posted to the UI thread instead.
     */
    public void onCameraSwitchingStart() {
        if (this.mCurrentModule != null) {
            this.mCurrentModule.onCameraSwitchingStart();
        }
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.onCameraSwitchingStart();
        }
    }

    public void onCameraSwitchingEnd() {
        postOnUiThread(new HandlerRunnable() {
            public void removeRunnable() {
                CameraActivity.this.removePostRunnable(this);
            }

            public void handleRun() {
                if (CameraActivity.this.mCurrentModule != null) {
                    // The flag is cleared before the module's end callback, so the module sees
                    // false. The remote shutter is notified only when a module exists.
                    if (CameraActivity.this.mCameraChanging) {
                        CameraActivity.this.mCameraChanging = false;
                    }
                    CameraActivity.this.mCurrentModule.onCameraSwitchingEnd();
                    if (CameraActivity.this.mRemoteShutterManager != null) {
                        CameraActivity.this.mRemoteShutterManager.onCameraSwitchingEnd();
                    }
                }
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returns false both when no module exists and when the module's onTouchEvent returns
        // true; only events the module returns false for reach the superclass.
        return (this.mCurrentModule == null || this.mCurrentModule.onTouchEvent(event)) ? false : super.onTouchEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.mCurrentModule == null) {
            return false;
        }
        // The module is asked first; true means it handled the key, and otherwise the superclass
        // decides.
        return !this.mCurrentModule.onKeyDown(keyCode, event) ? super.onKeyDown(keyCode, event) : true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.mCurrentModule == null) {
            return false;
        }
        return !this.mCurrentModule.onKeyUp(keyCode, event) ? super.onKeyUp(keyCode, event) : true;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public void onTextureAvaliable(SurfaceTexture texture, int width, int height) {
        // State 1 is set before the module callback and before the post, so the runnable's texture
        // check passes.
        this.mTextureState = 1;
        if (this.mCurrentModule != null) {
            this.mCurrentModule.onTextureAvailable(texture, width, height);
        }
        postOnUiThread(this.mDoOnResumeAfterRunnable, 0);
        CamLog.d("CameraApp", "onTextureAvaliable");
    }

    public void onTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (this.mCurrentModule != null) {
            this.mCurrentModule.onTextureSizeChanged(texture, width, height);
        }
        CamLog.d("CameraApp", "onTextureSizeChanged");
    }

    public boolean onTextureDestroyed(SurfaceTexture texture) {
        // Resetting to 0 stops the runnable from calling onResumeAfter until the texture returns.
        // Without a module, false is returned.
        this.mTextureState = 0;
        if (this.mCurrentModule != null) {
            return this.mCurrentModule.onTextureDestroyed(texture);
        }
        return false;
    }

    public void onTextureUpdated(SurfaceTexture texture) {
        // Only the first update after availability moves the state from 1 to 2; later updates
        // leave it at 2.
        if (this.mTextureState == 1) {
            CamLog.d("CameraApp", "onTextureUpdated");
            this.mTextureState = 2;
        }
        if (this.mCurrentModule != null) {
            this.mCurrentModule.onTextureUpdated(texture);
        }
    }

    public TextureView getTextureView() {
        if (this.mPreviewTexture != null) {
            return this.mPreviewTexture.getTextureView();
        }
        CamLog.w("CameraApp", "CameraTextureView has not been generated yet.");
        return null;
    }

    public SurfaceTexture getSurfaceTexture() {
        if (this.mPreviewTexture != null) {
            return this.mPreviewTexture.getSurfaceTexture();
        }
        CamLog.w("CameraApp", "CameraTextureView has not been generated yet.");
        return null;
    }

    public int getTextureState() {
        return this.mTextureState;
    }

    public void setTextureVisibility(int visibility) {
        if (this.mPreviewTexture != null) {
            this.mPreviewTexture.setTextureVisibility(visibility);
        }
    }

    public int getTextureVisibility() {
        // Returns 8, which is View.GONE, when no texture view exists yet.
        return this.mPreviewTexture != null ? this.mPreviewTexture.getTextureVisibility() : 8;
    }

    public void setTextureLayoutParams(int width, int height, int startMargin) {
        // Sizes of zero or below are ignored. A startMargin of -1 means no margin; otherwise it
        // goes on the start side in landscape and on the top in portrait. Frame params go to the
        // texture, and relative params go to the module's content frame and the grid.
        if (this.mPreviewTexture != null && width > 0 && height > 0) {
            RelativeLayout.LayoutParams relativeParams = Utils.getRelativeLayoutParams(this, width, height);
            FrameLayout.LayoutParams frameParams = Utils.getFrameLayoutParams(this, width, height);
            if (relativeParams != null && frameParams != null) {
                if (startMargin != -1) {
                    if (Utils.isConfigureLandscape(getResources())) {
                        relativeParams.setMarginStart(startMargin);
                        frameParams.setMarginStart(startMargin);
                    } else {
                        relativeParams.topMargin = startMargin;
                        frameParams.topMargin = startMargin;
                    }
                }
                CamLog.d("CameraApp", "setTextureLayoutParams width = " + width + ", height = " + height);
                CamLog.d("CameraApp", "setTextureLayoutParams params.width = " + relativeParams.width + ", params.height = " + relativeParams.height);
                this.mPreviewTexture.setLayoutParams(frameParams);
                if (this.mCurrentModule != null) {
                    this.mCurrentModule.setContentFrameLayoutParam(relativeParams);
                }
                View previewGrid = findViewById(R.id.preview_frame_grid);
                if (previewGrid != null) {
                    previewGrid.setLayoutParams(relativeParams);
                }
                // Posted 1000 ms later: if the texture is still not visible then, it is made
                // visible.
                postOnUiThread(new HandlerRunnable() {
                    public void removeRunnable() {
                        CameraActivity.this.removePostRunnable(this);
                    }

                    public void handleRun() {
                        if (CameraActivity.this.getTextureVisibility() != 0) {
                            CamLog.d("CameraApp", "handleRun setTextureVisibility");
                            CameraActivity.this.setTextureVisibility(0);
                        }
                    }
                }, 1000);
            }
        }
    }

    public void onLayoutChange(View v, int left, int top, int right, int buttom) {
    }

    public void setQuickWindowTextureLayoutParams(int width, int height) {
        if (this.mPreviewTexture != null) {
            this.mPreviewTexture.setLayoutParams(Utils.getFrameLayoutParams(this, width, height));
        }
    }

    public void onOrientationChanged(final int degree, final boolean isForceRotate) {
        super.onOrientationChanged(degree, isForceRotate);
        // A forced rotation reaches the module at once. Any other rotation is posted, so the
        // module receives it in a later UI loop step after the superclass has handled it.
        if (isForceRotate) {
            if (this.mCurrentModule != null) {
                this.mCurrentModule.onOrientationChanged(degree, isForceRotate);
            }
        } else {
            postOnUiThread(new HandlerRunnable() {
                public void removeRunnable() {
                    CameraActivity.this.removePostRunnable(this);
                }

                public void handleRun() {
                    if (CameraActivity.this.mCurrentModule != null) {
                        CameraActivity.this.mCurrentModule.onOrientationChanged(degree, isForceRotate);
                    }
                }
            });
        }
    }

    protected void createBroadCastReceiver(BaseModule module) {
        this.mReceiverManager = new BroadCastReceiverManager();
        // The module argument is not used; every receiver is registered with this activity and 0.
        this.mReceiverManager.registerAllReceiver(this, 0);
    }

    protected void releaseBroadCastReceiver() {
        if (this.mReceiverManager != null) {
            this.mReceiverManager.unregisterReceivers(this);
            this.mReceiverManager = null;
        }
    }

    public void changeCoverState(boolean isCover) {
        if (this.mCurrentModule != null) {
            this.mCurrentModule.changeCoverState(isCover);
        }
    }

    public void requestNotifyNewMediaonActivity(Uri uri, boolean isSetImageDescription) {
        CamLog.d("CameraApp", "requestNotifyNewMediaonActivity : URI = " + uri);
        if (this.mCurrentModule != null) {
            this.mCurrentModule.notifyNewMedia(uri, isSetImageDescription);
        }
    }

    public void childSettingMenuClicked(final String key, final String value) {
        // Posted so that the module handles the click on the UI thread after the caller returns.
        postOnUiThread(new HandlerRunnable() {
            public void removeRunnable() {
                CameraActivity.this.removePostRunnable(this);
            }

            public void handleRun() {
                if (CameraActivity.this.mCurrentModule != null) {
                    CameraActivity.this.mCurrentModule.childSettingMenuClicked(key, value);
                }
            }
        });
    }

    public void hideAllToast() {
        if (this.mCurrentModule != null) {
            this.mCurrentModule.hideAllToast();
        }
    }

    public int getQueueCount() {
        // Always 0 in this class.
        return 0;
    }

    public boolean checkStorage(int thresholdType, int cameraCommand) {
        if (this.mCurrentModule != null) {
            return this.mCurrentModule.checkStorage(thresholdType, cameraCommand);
        }
        return false;
    }

    public boolean checkStorage() {
        if (this.mCurrentModule != null) {
            return this.mCurrentModule.checkStorage();
        }
        return false;
    }

    public String getStorageDir(int command) {
        if (this.mCurrentModule != null) {
            return this.mCurrentModule.getStorageDir(command);
        }
        return null;
    }

    public void setReviewThumbBmp(Bitmap bitmap) {
        // The new bitmap is stored first and the old one recycled afterward, both under the lock.
        // Passing the bitmap that is already stored recycles it, so the getter then returns null.
        synchronized (this.mLock) {
            Bitmap oldBmp = this.mReviewThumbBmp;
            this.mReviewThumbBmp = bitmap;
            if (oldBmp != null) {
                oldBmp.recycle();
            }
        }
    }

    public Bitmap getReviewThumbBmp() {
        Bitmap bitmap;
        synchronized (this.mLock) {
            // A recycled thumbnail is cleared, so callers get null and never a recycled bitmap.
            if (!(this.mReviewThumbBmp == null || !this.mReviewThumbBmp.isRecycled() || this.mReviewThumbBmp == null)) {
                this.mReviewThumbBmp = null;
            }
            bitmap = this.mReviewThumbBmp;
        }
        return bitmap;
    }

    public boolean saveImageSavers(byte[] data, int conDegree, boolean isAttachFirstThumb, boolean isBestshotGif, int bestshotCount) {
        // Always false in this class; no image is saved here.
        return false;
    }

    public void showModuleToast(final String message, final long delay) {
        postOnUiThread(new HandlerRunnable() {
            public void handleRun() {
                if (CameraActivity.this.mCurrentModule != null) {
                    CameraActivity.this.mCurrentModule.showToast(message, delay);
                }
            }

            public void removeRunnable() {
                CameraActivity.this.removePostRunnable(this);
            }
        });
    }

    public boolean isCameraChanging() {
        return this.mCameraChanging;
    }

    public void setCameraChanging(boolean isChanging) {
        this.mCameraChanging = isChanging;
    }

    public boolean isModuleChanging() {
        return this.mModuleChanging;
    }

    public void setModuleChanging(boolean isChanging) {
        this.mModuleChanging = isChanging;
    }

    public void onShowSettingEnd() {
        if (this.mCurrentModule != null) {
            this.mCurrentModule.onShowSettingEnd();
        }
    }

    public void onRemoveSettingEnd() {
        if (this.mCurrentModule != null) {
            this.mCurrentModule.onRemoveSettingEnd();
        }
    }

    public void showDialogPopup(int dialogType) {
        if (this.mCurrentModule != null) {
            this.mCurrentModule.showDialog(dialogType);
        }
    }

    public boolean isRotateDialogVisible() {
        if (this.mCurrentModule != null) {
            return this.mCurrentModule.isRotateDialogVisible();
        }
        return false;
    }

    public void removeRotateDialog() {
        if (this.mCurrentModule != null) {
            this.mCurrentModule.removeRotateDialog();
        }
    }

    public void doInitSettingOrder() {
        if (this.mSettingManager != null) {
            this.mSettingManager.initSettingOrder();
            this.mSettingManager.removeUselessSetting();
        }
    }

    public boolean checkModuleValidate(int stateType) {
        // Returns false when no module exists, which also keeps the resume-after runnable from
        // acting.
        if (this.mCurrentModule != null) {
            return this.mCurrentModule.checkModuleValidate(stateType);
        }
        return false;
    }

    protected void finalize() throws Throwable {
        // Lowered when the garbage collector finalizes the instance, which balances the raise in
        // the constructor.
        CameraConstants.APP_CAMERA_INSTANCE_COUNT--;
        CamLog.d("CameraApp", "destroy CAMERA app_instance_cnt = " + CameraConstants.APP_CAMERA_INSTANCE_COUNT);
        super.finalize();
    }

    public void setQuickButtonSelected(int resId, boolean selected) {
        if (this.mCurrentModule != null) {
            if (selected) {
                // Selected is stored as index 1 and unselected as 0 before the selection itself is
                // forwarded.
                this.mCurrentModule.setQuickButtonIndex(resId, 1);
            } else {
                this.mCurrentModule.setQuickButtonIndex(resId, 0);
            }
            this.mCurrentModule.setQuickButtonSelected(resId, selected);
        }
    }

    public void doBackKey() {
        if (this.mCurrentModule != null) {
            this.mCurrentModule.doBackKey();
        }
    }

    public boolean doTimerShotByRemoteShutter() {
        return this.mCurrentModule != null ? this.mCurrentModule.doTimerShotByRemoteShutter() : false;
    }

    public void setPreviewCallback(boolean set) {
        if (this.mCurrentModule != null) {
            this.mCurrentModule.setPreviewCallback(set);
        }
    }

    public void enterLowBatteryStatus() {
        CamLog.d("CameraApp", "enterLowBatteryStatus");
        // Reports the low-battery state through sendErrorCode with code 11.
        sendErrorCode(11);
    }

    public void resetPreviewBuffer() {
        if (this.mCurrentModule != null) {
            this.mCurrentModule.resetPreviewBuffer();
        }
    }
}
