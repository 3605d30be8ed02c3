/*
 * Declares the callbacks through which a camera manager reaches its hosting module: Android
 * handles such as the activity, context, handler and views; the camera device and its parameters;
 * setting lookups and updates; state queries for focus, zoom, dialogs, timers and lifecycle; and
 * UI actions such as sounds, toasts, dialogs and posted work. Only signatures are given, so every
 * behaviour depends on the implementing class.
 */
package com.lge.camera.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.lge.camera.device.CameraManager;

public interface ModuleInterface {
    boolean checkFocusOnShutterButton();

    boolean checkFocusStateForChangingSetting();

    boolean checkModuleValidate(int checkType);

    boolean checkStorage();

    boolean doBackKey();

    void doInitSettingOrder();

    View findViewById(int id);

    Activity getActivity();

    Context getAppContext();

    boolean getCamDeviceCapability(int capability);

    String getCurDir();

    CameraManager.CameraProxy getCameraDevice();

    String getCameraFocusMode();

    int getCameraId();

    int getCameraState();

    String getCurListPrefEntry(String key);

    String getCurListPrefExtraInfo(String key, int index);

    int getDialogID();

    int getFocusState();

    Handler getHandler();

    int getOrientationDegree();

    View getPreviewFrameLayout();

    Bitmap getReviewThumbBmp();

    int getSettingIndex(String key);

    int getSettingMargin();

    boolean getSettingMenuEnable(String key);

    String getSettingValue(String key);

    View inflateView(int layoutId);

    boolean isAFSupported();

    boolean isConfigChanging();

    boolean isFocusEnableCondition();

    boolean isModuleChanging();

    boolean isPaused();

    boolean isProgressDialogVisible();

    boolean isQuickViewAniStarted();

    boolean isRotateDialogVisible();

    boolean isSettingMenuVisible();

    boolean isShutterKeyOptionTimerActivated();

    boolean isTimerShotCountdown();

    boolean isZoomEnableCondition();

    View layoutInflate(int layoutId, ViewGroup root);

    /**
     * The two overloads differ only in their second argument, an int repeat count or a boolean
     * loop flag, so the argument's type picks the overload at compile time.
     */
    void playSound(int soundId, int count);

    void playSound(int soundId, boolean loop);

    /**
     * The action is typed as Object rather than Runnable, so the compiler does not check what is
     * posted; removePostRunnable takes the same Object type.
     */
    void postOnUiThread(Object action, long delayMillis);

    void removePostRunnable(Object action);

    void removeRotateDialog();

    void removeSettingMenu(boolean useAnimation);

    void runOnUiThread(Object action);

    void sendCountDown(int count);

    void setButtonEnable(int buttonId, boolean enable, boolean updateView);

    void setCameraFocusMode(String focusMode);

    void setFocusState(int state);

    void setLongPress(boolean longPress);

    void setParameters(Camera.Parameters parameters);

    void setQuickButtonByPreset(boolean enable, boolean animation);

    void setReviewThumbBmp(Bitmap bitmap);

    void setSetting(String key, String value, boolean save);

    /**
     * The step comes with two independent flags, one for showing a bar and one for updating
     * parameters, and callers set each separately.
     */
    void setZoomStep(int step, boolean showBar, boolean updateParameters);

    void showDialog(int dialogId);

    void showToast(String message, long duration);

    void showToastConstant(String message);

    void takePictureForSelfTimer(int count);
}
