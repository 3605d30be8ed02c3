/*
 * Declares the services that a camera activity provides to the rest of the camera code. These
 * cover settings and setting-menu control, preview texture layout, sounds, posting work to the UI
 * thread, remote shutter messages, media notification and saving captured images. BaseActivity
 * implements the context, view inflation, posting, intent and device-checker parts and leaves the
 * rest to its subclasses.
 */
package com.lge.camera.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.lge.camera.file.MediaSaveService;
import com.lge.camera.settings.ListPreference;

public interface ActivityBridge {
    void backupSetting(String key, String value);

    void changeModule();

    void doAfterCameraOpen();

    void doInitSettingOrder();

    View findViewById(int id);

    Activity getActivity();

    Context getAppContext();

    /**
     * BaseActivity stores this as a bit mask: setCameraDeviceChecker ORs bits in and
     * removeCameraDeviceChecker clears them. Callers therefore pass single-bit flags, and several
     * states can be set at the same time.
     */
    int getCameraDeviceChecker();

    String getCurSettingValue(String key);

    int getLastOrientationDegree();

    ListPreference getListPreference(String key);

    MediaSaveService getMediaSaveService();

    int getOrientationDegree();

    int getQueueCount();

    Bitmap getReviewThumbBmp();

    int getSelectedChildIndex(String key);

    int getSettingIndex(String key);

    int getSettingMargin();

    boolean getSettingMenuEnable(String key);

    int getSharedPreferenceCameraId();

    SurfaceTexture getSurfaceTexture();

    int getTextureState();

    TextureView getTextureView();

    int getTextureVisibility();

    int getTimerValueFromWatch();

    /**
     * BaseActivity returns null when no view has this id.
     */
    View inflateStub(int id);

    /**
     * Returns true only when both names are non-null and equal. BaseActivity compares the argument
     * against getCallingPackage.
     */
    boolean isCallingPackage(String packageName);

    boolean isCameraChanging();

    boolean isCapturingOnRemoteShutter();

    boolean isModuleChanging();

    boolean isOrientationLocked();

    boolean isPaused();

    /**
     * BaseActivity decides this from the launch intent's action alone, and returns false when
     * there is no intent.
     */
    boolean isRemoteShutterIntent();

    boolean isRemoteShutterPreviewStarted();

    boolean isSettingMenuEnable(String key);

    boolean isSettingMenuVisible();

    View layoutInflate(int resource, ViewGroup root);

    void onCameraSwitchingEnd();

    void onCameraSwitchingStart();

    void onPreviewFrame(byte[] data, Camera camera);

    void playShutterSoundOnSetting(String key);

    void playSound(int soundId);

    void playSound(int soundId, int option);

    void playSound(int soundId, boolean flag);

    /**
     * Actions are typed as Object. BaseActivity runs or posts only HandlerRunnable instances and
     * ignores anything else, and it also ignores every call after onDestroy has dropped its
     * handler manager.
     */
    void postOnUiThread(Object action);

    void postOnUiThread(Object action, long delay);

    void removeCameraDeviceChecker(int checkerState);

    void removePostAllRunnables();

    void removePostRunnable(Object object);

    void removeRotateDialog();

    void removeSettingMenu(boolean animate);

    void requestNotifyNewMediaonActivity(Uri uri, boolean flag);

    void restoreBackupSetting(String key, boolean apply);

    void runOnUiThread(Object action);

    boolean saveImageSavers(byte[] data, int degree, boolean flag, boolean otherFlag, int type);

    void sendCameraLaunchDoneMessage();

    void sendCaptureComplete();

    void sendCapturedImage(Uri uri);

    void sendCountDown(int count);

    void sendErrorCode(int errorCode);

    void sendPreview(boolean show);

    void setAllSettingMenuEnable(boolean enable);

    void setCameraChanging(boolean changing);

    void setCameraDeviceChecker(int checkerState);

    boolean setForcedSetting(String key, String value);

    void setModuleChanging(boolean changing);

    void setOrientationLock(boolean lock);

    void setPreviewCoverVisibility(int visibility);

    void setQuickWindowTextureLayoutParams(int width, int height);

    void setReviewThumbBmp(Bitmap bitmap);

    boolean setSelectedChild(String key, int index, boolean save);

    void setSetting(String key, String value, boolean save);

    void setSettingChildMenuEnable(String key, String childKey, boolean enable);

    void setSettingMenuEnable(String key, boolean enable);

    void setSettingMenuInvisible();

    void setTextureLayoutParams(int width, int height, int margin);

    void setTextureVisibility(int visibility);

    void showSettingMenu(boolean show);

    void stopCapture();
}
