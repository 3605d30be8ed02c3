/*
 * Base class for the camera activities. It runs the lifecycle around an enter-application check, a
 * wake lock and a system UI visibility task, and it sends UI-thread work through a HandlerManager.
 * If the enter check fails, onCreate stops early; otherwise it calls the initActivityManager and
 * initModuleOnCreate hooks, which subclasses override. onResume creates and acquires a wake lock
 * and starts the visibility task, and onPause releases the lock and stops the task. onDestroy
 * clears queued runnables and drops the handler manager, after which the posting calls do nothing.
 */
package com.lge.camera.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.lge.app.remoteshutter.R;
import com.lge.camera.constants.ModelProperties;
import com.lge.camera.util.AppControlUtil;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.CheckStatusManager;
import com.lge.camera.util.CheckSystemUiVisibilityTask;
import com.lge.camera.util.HandlerManager;
import com.lge.camera.util.HandlerRunnable;
import com.lge.camera.util.Utils;

public abstract class BaseActivity extends Activity implements ActivityBridge, CheckSystemUiVisibilityTask.TaskInterface {
    /**
     * Started in onResume and stopped in onPause. It receives this activity as its TaskInterface.
     */
    protected CheckSystemUiVisibilityTask mCheckSystemUiVisibilityTask = new CheckSystemUiVisibilityTask();
    protected int mFromVolumeKey = 0;
    /**
     * Set to null in onDestroy. Every method here that uses it checks for null first.
     */
    protected HandlerManager mHandlerManager = new HandlerManager();
    protected boolean mIsCallPopupShowing = false;
    protected boolean mIsHidingNaviBar = false;
    protected boolean mIsJustGetWindowFocus = false;
    protected boolean mIsRegisterSystemUIListener = false;
    protected boolean mCameraChanging = false;
    protected boolean mModuleChanging = false;
    protected PowerManager.WakeLock mWakeLock = null;
    protected int mCameraDeviceChecker = 0;

    protected boolean mPaused = false;

    public BaseActivity() {
        Log.i("CameraApp", "[Time Info][1] Please check the Time besides CameraApp : Info Touch Recognition, Launcher, Memory Allocation Layout");
        Log.i("CameraApp", "[Time Info][2] Activity Start : UI Initialization " + Utils.interimCheckTime(false));
        CamLog.setUiThreadHashCode(Thread.currentThread().hashCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ModelProperties.setCarrierCode(getApplicationContext());
        super.onCreate(savedInstanceState);
        CamLog.setLogOn(getApplicationContext());
        CamLog.d("CameraApp", "version info : " + Utils.getUserAgent(getAppContext()));
        int[] resol = Utils.getLCDsize(getAppContext());
        CamLog.d("CameraApp", "Lcd = " + resol[0] + "x" + resol[1]);
        // When the enter check fails, the activity waits one second, calls checkCameraOut and
        // returns. None of the manager, theme, window feature or module setup below is run.
        if (!CheckStatusManager.checkEnterApplication(this, false)) {
            CamLog.d("CameraApp", "onCreate()-end, checkEnterApplication fail.");
            try {
                Thread.currentThread();
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                CamLog.e("CameraApp", "onCreate() InterruptedException ", e);
            }
            CheckStatusManager.checkCameraOut(this);
            return;
        }
        initActivityManager();
        changeThemeForActionBar();
        // Window features must be requested before content is set, so this call comes ahead of the
        // initModuleOnCreate hook.
        requestWindowFeature(9);
        initModuleOnCreate();
        AppControlUtil.setActionBarAnim(getActivity(), false);
        AppControlUtil.setActionBarVisible(getActivity(), false);
        AppControlUtil.setSystemUiVisibility(getActivity());
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        AppControlUtil.setActionBarAnim(getActivity(), false);
        AppControlUtil.setActionBarVisible(getActivity(), false);
        AppControlUtil.setSystemUiVisibility(getActivity());
        if (this.mCheckSystemUiVisibilityTask != null) {
            this.mCheckSystemUiVisibilityTask.startTask(this);
        }
        // A new wake lock object is created each time. The one held before was already released in
        // onPause, and setWakeLock acquires a lock only if it is not already held.
        getWakeLock();
        setWakeLock(this.mWakeLock, true);
        super.onResume();
        // The enter check runs again after super.onResume, this time with true. If it fails,
        // checkCameraOut is called, but the wake lock and the visibility task stay active until
        // onPause.
        if (!CheckStatusManager.checkEnterApplication(this, true)) {
            CamLog.d("CameraApp", "onResume()-end, checkEnterApplication fail.");
            CheckStatusManager.checkCameraOut(this);
        }
    }

    @Override
    public void onPause() {
        // Clears the enter-check completion flag first, then releases the wake lock and stops the
        // visibility task before super.onPause.
        CheckStatusManager.setEnterCheckComplete(false);
        setWakeLock(this.mWakeLock, false);
        if (this.mCheckSystemUiVisibilityTask != null) {
            this.mCheckSystemUiVisibilityTask.stopTask();
        }
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases the wake lock again in case it is still held, then cancels queued runnables.
        // Finally it nulls the handler manager, so any later post or remove call has no effect.
        setWakeLock(this.mWakeLock, false);
        removePostAllRunnables();
        this.mHandlerManager = null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public boolean isPaused() {
        return this.mPaused;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public View layoutInflate(int resource, ViewGroup root) {
        return getLayoutInflater().inflate(resource, root);
    }

    /**
     * Returns null when no view has the id. The cast assumes that any view found under this id is
     * a ViewStub.
     */
    public View inflateStub(int id) {
        View inflated = null;
        ViewStub stubView = (ViewStub) findViewById(id);
        if (stubView != null) {
            inflated = stubView.inflate();
            CamLog.i("CameraApp", "inflated view: " + inflated);
        } else {
            CamLog.i("CameraApp", "inflated stubView is null.");
        }
        return inflated;
    }

    public View findViewById(int id) {
        return super.findViewById(id);
    }

    protected void initModuleOnCreate() {
    }

    protected void initActivityManager() {
    }

    protected void changeThemeForActionBar() {
        setTheme(R.style.FullscreenTheme);
    }

    public void runOnUiThread(Object runnable) {
        // Only HandlerRunnable instances are forwarded. Any other object is dropped without
        // notice, as is every call made after onDestroy.
        if (this.mHandlerManager != null && (runnable instanceof HandlerRunnable)) {
            this.mHandlerManager.runOnUiThread((HandlerRunnable) runnable);
        }
    }

    public void postOnUiThread(Object runnable) {
        if (this.mHandlerManager != null && (runnable instanceof HandlerRunnable)) {
            this.mHandlerManager.postOnUiThread((HandlerRunnable) runnable);
        }
    }

    public void postOnUiThread(Object runnable, long delayMillis) {
        if (this.mHandlerManager != null && (runnable instanceof HandlerRunnable)) {
            this.mHandlerManager.postOnUiThread((HandlerRunnable) runnable, delayMillis);
        }
    }

    public void removePostRunnable(Object runnable) {
        if (this.mHandlerManager != null) {
            this.mHandlerManager.removePostRunnable(runnable);
        }
    }

    public void removePostAllRunnables() {
        if (this.mHandlerManager != null) {
            this.mHandlerManager.removePostAllRunnables();
        }
    }

    public Handler getHandler() {
        if (this.mHandlerManager != null) {
            return this.mHandlerManager.getHandler();
        }
        // Fallback after onDestroy: a new Handler bound to the calling thread's Looper. Runnables
        // posted to it are not removed by removePostAllRunnables.
        return new Handler();
    }

    public boolean isRemoteShutterIntent() {
        boolean isRemoteShutter = false;
        Intent intent = getIntent();
        if (intent != null) {
            isRemoteShutter = "com.lge.camera.remoteshutter.start".equals(intent.getAction());
        }
        return isRemoteShutter;
    }

    public boolean isCallingPackage(String callingPackage) {
        String originCallingPackage = getCallingPackage();
        // The null checks make the result false, rather than an exception, when the activity was
        // not started with startActivityForResult, because getCallingPackage then returns null.
        return (originCallingPackage == null || callingPackage == null || !originCallingPackage.equals(callingPackage)) ? false : true;
    }

    public void getWakeLock() {
        this.mWakeLock = ((PowerManager) getSystemService("power")).newWakeLock(1, getClass().getName());
        // With reference counting turned off, one release frees the lock no matter how many times
        // it was acquired.
        this.mWakeLock.setReferenceCounted(false);
    }

    public void getFullWakeLock() {
        this.mWakeLock = ((PowerManager) getSystemService("power")).newWakeLock(805306394, getClass().getName());
        this.mWakeLock.setReferenceCounted(false);
    }

    public static void setWakeLock(PowerManager.WakeLock wakeLock, boolean isLock) {
        if (wakeLock != null) {
            CamLog.d("CameraApp", "WakeLock.isHeld() = " + wakeLock.isHeld() + ", isAcquire = " + isLock);
            if (isLock) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            } else if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    public boolean checkModuleValidate(int moduleIndex) {
        return true;
    }

    public void setCameraDeviceChecker(int value) {
        // OR adds flags and AND-NOT clears them. For example, with 0b01 set, adding 0b10 gives
        // 0b11, and then removing 0b01 leaves 0b10.
        this.mCameraDeviceChecker |= value;
    }

    public void removeCameraDeviceChecker(int value) {
        this.mCameraDeviceChecker &= ~value;
    }

    public int getCameraDeviceChecker() {
        return this.mCameraDeviceChecker;
    }

    public boolean checkSystemUiVisibility() {
        // Returns false without touching the window while the activity is paused or finishing.
        // Otherwise it reapplies the system UI visibility and returns true.
        if (isPaused() || isFinishing()) {
            return false;
        }
        AppControlUtil.setSystemUiVisibility(getActivity());
        return true;
    }
}
