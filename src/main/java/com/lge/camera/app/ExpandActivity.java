/*
 * An abstract activity layer that owns a settings helper, an orientation helper, a sound helper
 * and a remote-shutter helper, and forwards Android lifecycle callbacks to them in a set order
 * around the superclass calls. The settings and sound helpers exist from construction. The remote
 * shutter appears in onCreate, and the orientation helper appears only once initActivityManager
 * runs. Almost every public method is a null-guarded delegation to one helper that returns a fixed
 * fallback value when that helper is absent. onDestroy tears the helpers down and nulls the
 * remote-shutter and orientation references, so later calls through this class quietly do nothing.
 */
package com.lge.camera.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lge.camera.managers.RemoteShutterInterface;
import com.lge.camera.managers.RemoteShutterManager;
import com.lge.camera.managers.SoundManager;
import com.lge.camera.managers.SoundManagerInterface;
import com.lge.camera.settings.ListPreference;
import com.lge.camera.settings.PreferenceGroup;
import com.lge.camera.settings.SettingIntegration;
import com.lge.camera.settings.SettingInterface;
import com.lge.camera.systeminput.OrientationManager;
import com.lge.camera.util.AppControlUtil;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.HandlerRunnable;

/**
 * Subclasses reach the helpers through the protected fields and may override the empty hooks
 * doBackKey, setDefaultModeMenu and showModuleToast.
 */
public abstract class ExpandActivity extends BaseActivity implements SettingInterface,
        OrientationManager.OrientationChangedListener, SoundManagerInterface, RemoteShutterInterface {
    protected RemoteShutterManager mRemoteShutterManager;
    /**
     * Built during instance construction with the activity passed in, before onCreate runs, and
     * never set to null in this class. Its null checks therefore only matter if a subclass
     * replaces it.
     */
    protected SettingIntegration mSettingManager = new SettingIntegration(this);
    /**
     * Stays null until initActivityManager runs. Until then, orientation queries return 0 or false
     * and lock requests are ignored. It is set back to null in onDestroy after unbinding.
     */
    protected OrientationManager mOrientationInfo = null;
    /**
     * Constructed with the fields, but init is only called from onCreate, so sound calls made
     * before onCreate reach an uninitialised manager.
     */
    protected SoundManager mSoundManager = new SoundManager(this);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so any remote-shutter delegation reached earlier sees null
        // and skips.
        this.mRemoteShutterManager = new RemoteShutterManager(this);
        if (this.mSoundManager != null) {
            this.mSoundManager.init();
        }
    }

    protected void releaseScreenLock() {
        // The keyguard state is read before the full wake lock is taken and applied. It then
        // decides the window's secure flag, so a secured lock screen is reflected on this window.
        boolean screenLockAtReviewMode = AppControlUtil.isKeyguardSecure(this);
        getFullWakeLock();
        setWakeLock(this.mWakeLock, true);
        AppControlUtil.configureSecureFlag(getWindow(), screenLockAtReviewMode);
    }

    protected void initActivityManager() {
        // The manager is resumed as soon as it is built, and onResume resumes it again on every
        // later resume.
        this.mOrientationInfo = new OrientationManager(this);
        this.mOrientationInfo.resume(this);
    }

    protected void createSettingManagers() {
        // Inflate, create and initSettingExpandables run in that order. Each later step works on
        // what the earlier one produced.
        if (this.mSettingManager != null) {
            this.mSettingManager.inflateSetting();
            this.mSettingManager.createSetting();
            this.mSettingManager.initSettingExpandables();
        }
    }

    public void onStart() {
        super.onStart();
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.onStart();
        }
    }

    public void onResume() {
        // The screen-lock handling and orientation resume happen before super.onResume, while the
        // sound and remote-shutter resumes happen after it.
        releaseScreenLock();
        if (this.mOrientationInfo != null) {
            this.mOrientationInfo.resume(this);
        }
        super.onResume();
        if (this.mSoundManager != null) {
            this.mSoundManager.onResumeAfter();
        }
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.onResume();
        }
    }

    public void onPause() {
        // Orientation and remote shutter pause before super.onPause, while settings and sound
        // pause after it, roughly mirroring the order used in onResume.
        if (this.mOrientationInfo != null) {
            this.mOrientationInfo.pause();
        }
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.onPause();
        }
        super.onPause();
        if (this.mSettingManager != null) {
            this.mSettingManager.onPause();
        }
        if (this.mSoundManager != null) {
            this.mSoundManager.onPauseAfter();
        }
    }

    public void onStop() {
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.onStop();
        }
        super.onStop();
    }

    public void onDestroy() {
        // Teardown order: settings are closed and destroyed, the remote shutter is destroyed and
        // nulled, the superclass is destroyed, then sound is destroyed and orientation unbound and
        // nulled.
        if (this.mSettingManager != null) {
            this.mSettingManager.closeSetting();
            this.mSettingManager.onDestroy();
        }
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.onDestroy();
            this.mRemoteShutterManager = null;
        }
        super.onDestroy();
        if (this.mSoundManager != null) {
            this.mSoundManager.onDestroy();
        }
        if (this.mOrientationInfo != null) {
            this.mOrientationInfo.unbind();
            this.mOrientationInfo = null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The headset hook key (79) is never consumed by the setting menu
        if (keyCode == 79 || this.mSettingManager == null || !this.mSettingManager.onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The superclass sees the new configuration first, then the settings manager, then the
        // orientation manager.
        super.onConfigurationChanged(newConfig);
        if (this.mSettingManager != null) {
            this.mSettingManager.onConfigurationChanged(newConfig);
        }
        if (this.mOrientationInfo != null) {
            this.mOrientationInfo.onConfigurationChanged(newConfig);
        }
    }

    public void onOrientationChanged(int degree, boolean force) {
        // Only the degree is forwarded; the force flag is not used here.
        if (this.mSettingManager != null) {
            this.mSettingManager.onOrientationChanged(degree);
        }
    }

    public void setSetting(String key, String value, boolean saveSetting) {
        if (this.mSettingManager != null) {
            this.mSettingManager.setSetting(key, value, saveSetting);
        }
    }

    public boolean setForcedSetting(String key, String value) {
        if (this.mSettingManager != null) {
            return this.mSettingManager.setForcedSetting(key, value);
        }
        return false;
    }

    public String getCurSettingValue(String key) {
        if (this.mSettingManager != null) {
            return this.mSettingManager.getSettingValue(key);
        }
        // Falls back to the literal string "not found" rather than null, so callers always receive
        // a non-null string.
        return "not found";
    }

    public int getSettingIndex(String key) {
        if (this.mSettingManager != null) {
            return this.mSettingManager.getSettingIndex(key);
        }
        // -1 is returned when no settings manager exists.
        return -1;
    }

    public void setupSetting() {
        if (this.mSettingManager != null) {
            this.mSettingManager.setupSetting();
        }
    }

    public ListPreference getListPreference(String key) {
        if (this.mSettingManager != null) {
            return this.mSettingManager.getSetting().getListPreference(key);
        }
        // Without a settings manager, the method builds a fresh ListPreference from the app
        // context and the string "not found", so callers always get a non-null object.
        return new ListPreference(getAppContext(), "not found");
    }

    public void setAllSettingMenuEnable(boolean enable) {
        if (this.mSettingManager != null) {
            this.mSettingManager.setAllSettingMenuEnable(enable);
        }
    }

    public void setSettingMenuEnable(String key, boolean enable) {
        if (this.mSettingManager != null) {
            this.mSettingManager.setSettingMenuEnable(key, enable);
        }
    }

    public boolean getSettingMenuEnable(String key) {
        if (this.mSettingManager != null) {
            return this.mSettingManager.getSettingMenuEnable(key);
        }
        // The fallback here is false, while isSettingMenuEnable below falls back to true. Callers
        // of the two can therefore disagree when no manager exists.
        return false;
    }

    public boolean isSettingMenuEnable(String key) {
        if (this.mSettingManager != null) {
            return this.mSettingManager.isSettingMenuEnable(key);
        }
        return true;
    }

    public void setSettingChildMenuEnable(String value, String list, boolean exceptValue) {
        if (this.mSettingManager != null) {
            this.mSettingManager.setSettingChildMenuEnable(value, list, exceptValue);
        }
    }

    public int getSelectedChildIndex(String key) {
        if (this.mSettingManager != null) {
            return this.mSettingManager.getSelectedChildIndex(key);
        }
        return -1;
    }

    public boolean setSelectedChild(String viewName, int i, boolean saveSetting) {
        if (this.mSettingManager != null) {
            return this.mSettingManager.setSelectedChild(viewName, i, saveSetting);
        }
        return false;
    }

    public void backupSetting(String key, String viewName) {
        if (this.mSettingManager != null) {
            this.mSettingManager.backupSetting(key, viewName);
        }
    }

    public void restoreBackupSetting(String viewName, boolean saveSetting) {
        if (this.mSettingManager != null) {
            this.mSettingManager.restoreBackupSetting(viewName, saveSetting);
        }
    }

    public void showSettingMenu(boolean show) {
        if (this.mSettingManager != null) {
            this.mSettingManager.displaySettingView(show);
        }
    }

    public void removeSettingMenu(boolean backkey) {
        CamLog.d("CameraApp", "removeSettingMenu");
        if (this.mSettingManager != null) {
            // The back-key path removes every setting view, while the other path calls the
            // single-level removeSettingView.
            if (backkey) {
                this.mSettingManager.removeSettingViewAll();
            } else {
                this.mSettingManager.removeSettingView();
            }
        }
    }

    public void setSettingMenuInvisible() {
        // The visibility check keeps removeSettingViewAll from running when nothing is shown.
        if (this.mSettingManager != null && this.mSettingManager.isVisible()) {
            this.mSettingManager.removeSettingViewAll();
        }
    }

    public boolean isSettingMenuVisible() {
        if (this.mSettingManager != null) {
            return this.mSettingManager.isVisible();
        }
        return false;
    }

    public void doBackKey() {
    }

    protected void setDefaultPreferenceValue() {
        // The work is posted to the UI thread. It walks the preference group by index and writes
        // each preference's default value with saveSetting true. Null entries are skipped, and so
        // are defaults equal to the empty string. For example, in a group of three whose middle
        // default is "", only the first and third settings are written. A null default passes the
        // check, because only the empty string is compared.
        postOnUiThread(new HandlerRunnable() {
            public void handleRun() {
                if (ExpandActivity.this.mSettingManager != null) {
                    PreferenceGroup preferenceGroup = ExpandActivity.this.mSettingManager.getPrefGroup();
                    int cnt = preferenceGroup.size();
                    for (int i = 0; i < cnt; i++) {
                        ListPreference listPreference = preferenceGroup.getListPreference(i);
                        if (listPreference != null) {
                            String key = listPreference.getKey();
                            String defaultValue = listPreference.getDefaultValue();
                            if (!"".equals(defaultValue)) {
                                ExpandActivity.this.mSettingManager.setSetting(key, defaultValue, true);
                            }
                        }
                    }
                }
            }

            public void removeRunnable() {
                // Hands this runnable to removePostRunnable so it can be taken off the pending
                // queue.
                ExpandActivity.this.removePostRunnable(this);
            }
        });
    }

    public void setDefaultModeMenu() {
    }

    public void showModuleToast(String text, long millis) {
    }

    public int getOrientationDegree() {
        // Returns the manager's degree only while orientation is locked. When it is unlocked or
        // there is no manager, the result is 0. Contrast getLastOrientationDegree, which ignores
        // the lock.
        if (this.mOrientationInfo == null || !this.mOrientationInfo.isOrientationLocked()) {
            return 0;
        }
        return this.mOrientationInfo.getOrientationManagerDegree();
    }

    public int getLastOrientationDegree() {
        if (this.mOrientationInfo != null) {
            return this.mOrientationInfo.getOrientationManagerDegree();
        }
        return 0;
    }

    public void setOrientationLock(boolean lock) {
        if (this.mOrientationInfo != null) {
            // Locking always pins the activity to portrait; unlocking releases it.
            if (lock) {
                this.mOrientationInfo.lockOrientationPortrait(getActivity());
            } else {
                this.mOrientationInfo.unlockOrientation(getActivity());
            }
        }
    }

    public void playShutterSoundOnSetting(String value) {
        if (this.mSoundManager != null) {
            // The value is parsed as a decimal integer, so a non-numeric string throws
            // NumberFormatException. For example, "2" plays sound type 4 with variant 2 and then
            // makes 2 the current shutter sound.
            int shutterSound = Integer.valueOf(value).intValue();
            this.mSoundManager.playSound(4, shutterSound);
            this.mSoundManager.changeShutterSound(shutterSound);
        }
    }

    public void playSound(int soundType) {
        if (this.mSoundManager != null) {
            // This overload and the two below pass their arguments straight to the matching
            // SoundManager overload.
            this.mSoundManager.playSound(soundType);
        }
    }

    public void playSound(int soundType, boolean force) {
        if (this.mSoundManager != null) {
            this.mSoundManager.playSound(soundType, force);
        }
    }

    public void playSound(int playType, int shutterSoundType) {
        if (this.mSoundManager != null) {
            this.mSoundManager.playSound(playType, shutterSoundType);
        }
    }

    public int getSettingMargin() {
        if (this.mSettingManager != null) {
            return this.mSettingManager.getSettingMargin();
        }
        return 0;
    }

    public boolean isOrientationLocked() {
        if (this.mOrientationInfo != null) {
            return this.mOrientationInfo.isOrientationLocked();
        }
        return false;
    }

    public void sendCapturedImage(Uri contentUri) {
        // This method and every remote-shutter delegation below become no-ops once onDestroy has
        // nulled the manager.
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.sendCapturedImage(contentUri);
        }
    }

    public void stopCapture() {
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.stopCapture();
        }
    }

    public void sendCountDown(int count) {
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.sendCountDown(count);
        }
    }

    public void onPreviewFrame(byte[] data, Camera mCamera) {
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.onPreviewFrame(data, mCamera);
        }
    }

    public int getTimerValueFromWatch() {
        if (this.mRemoteShutterManager != null) {
            return this.mRemoteShutterManager.getTimerValueFromWatch();
        }
        // 0 is the fallback when no remote-shutter manager exists.
        return 0;
    }

    public void sendCameraLaunchDoneMessage() {
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.sendCameraLaunchDoneMessage();
        }
    }

    public boolean isRemoteShutterPreviewStarted() {
        if (this.mRemoteShutterManager != null) {
            return this.mRemoteShutterManager.isPreviewStarted();
        }
        return false;
    }

    public void sendPreview(boolean bStart) {
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.sendPreview(bStart);
        }
    }

    public void sendErrorCode(int errorCode) {
        // The error code is logged even when no manager is present to send it.
        CamLog.d("CameraApp", "sendErrorCode =" + errorCode);
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.sendErrorCode(errorCode);
        }
    }

    public void sendCaptureComplete() {
        if (this.mRemoteShutterManager != null) {
            this.mRemoteShutterManager.sendCaptureComplete();
        }
    }

    public boolean isCapturingOnRemoteShutter() {
        if (this.mRemoteShutterManager != null) {
            // The result is logged before being returned; false is the fallback without a manager.
            boolean capture = this.mRemoteShutterManager.isCapturingOnRemoteShutter();
            CamLog.d("CameraApp", "isCapturingOnRemoteShutter : " + capture);
            return capture;
        }
        return false;
    }

    public int getAppVersion() {
        try {
            // Looks up this app's own package with flags 0 and returns its integer versionCode. If
            // the lookup throws NameNotFoundException, the stack trace is printed and 0 is
            // returned.
            PackageInfo mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            CamLog.d("CameraApp", "getVersionCode : " + mPackageInfo.versionCode);
            return mPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
