/*
 * Implements the default still-capture camera module, which turns shutter-button, hardware-key,
 * gesture, self-timer and remote-shutter input into a capture, then saves the JPEG and restarts
 * preview. A capture runs takePicture, then onTakePictureBefore to lock the controls, then
 * doTakePicture to apply rotation, location and EXIF time and request the picture, then
 * onShutterCallback, and finally onPictureTakenCallback, which queues the save, restarts preview
 * and unlocks the controls through onTakePictureAfter. mInCaptureProgress steps through 1, 2 and 0
 * along that path, and mIsTakePictureBefore marks the span during which controls are locked.
 * Save-queue reports arriving in onQueueStatus, together with mWaitSavingDialogType, put off
 * finishing the activity or opening the gallery until pending saves drain. While remote shutter is
 * on, preview frames are forwarded through one reusable callback buffer.
 */
package com.lge.camera.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lge.camera.constants.FunctionProperties;
import com.lge.camera.device.CameraDeviceUtils;
import com.lge.camera.device.CameraManager;
import com.lge.camera.file.Exif;
import com.lge.camera.file.ExifInterface;
import com.lge.camera.file.FileManager;
import com.lge.camera.file.FileNamer;
import com.lge.camera.file.MediaSaveService;
import com.lge.camera.file.SaveRequest;
import com.lge.camera.managers.ManagerInterfaceImpl;
import com.lge.camera.settings.ListPreference;
import com.lge.camera.util.AudioUtil;
import com.lge.camera.util.BitmapManagingUtil;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.HandlerRunnable;
import com.lge.camera.util.RemoteShutterUtil;
import com.lge.camera.util.SharedPreferenceUtil;
import com.lge.camera.util.UpdateThumbnailRequest;
import com.lge.camera.util.Utils;

/**
 * Also registered as the raw Camera preview callback in setPreviewCallback, so onPreviewFrame
 * receives frames only after that call turns the callback on.
 */
public class DefaultCameraModule extends BaseModule implements Camera.PreviewCallback {
    /**
     * Last pending-save count reported to onQueueStatus(int); onReviewThumbnailClicked reads it to
     * decide whether the user must wait for saves to finish.
     */
    protected int mCurQueueCount = 0;
    protected boolean mCheckShutterCallback = false;
    /**
     * True from onTakePictureBefore until onTakePictureAfter, a failed storage check or pause;
     * isFocusEnableCondition reports false while it is set.
     */
    protected boolean mIsTakePictureBefore = false;
    /**
     * Action deferred until the save queue drains: 1 finishes the activity and 2 launches the
     * gallery, per the switch in onQueueStatus(int); 0 means nothing is pending.
     */
    protected int mWaitSavingDialogType = 0;
    /**
     * Set by doBackKey when leaving must wait for saves; onQueueStatus(int) finishes the activity
     * and clears it once a status arrives while a capture progress type is active.
     */
    protected boolean mIsNeedFinishAfterSaving = false;
    /**
     * Single preview callback buffer, sized by setPreviewCallbackBuffer and re-queued to the
     * camera after every delivered frame.
     */
    private byte[] mPreviewBuffer = null;
    /**
     * JPEG rotation last applied in setParameterBeforeTakePicture; a burst call without forced
     * update skips setParameters when the new rotation equals this value.
     */
    protected int mLongshotJpegDegree = 0;
    /**
     * Shutter callback of every doTakePicture request; it asks for the snapshot effect and marks
     * capture progress 2 without the recording flag.
     */
    protected CameraManager.CameraShutterCallback mShutterCallback = new CameraManager.CameraShutterCallback() {
        public void onShutter(CameraManager.CameraProxy camera) {
            DefaultCameraModule.this.onShutterCallback(true, true, false);
        }
    };
    /**
     * JPEG callback of every doTakePicture request; it raises the shared Module.sFirstTaken flag
     * before handing the data on for saving and preview restart.
     */
    protected CameraManager.CameraPictureCallback mPictureCallback = new CameraManager.CameraPictureCallback() {
        public void onPictureTaken(byte[] data, CameraManager.CameraProxy camera) {
            Module.sFirstTaken = true;
            DefaultCameraModule.this.onPictureTakenCallback(data, camera);
        }
    };

    public DefaultCameraModule(ActivityBridge bridge) {
        super(bridge);
    }

    public void onResumeAfter() {
        super.onResumeAfter();
        // The shutter button regains focus only when neither the rotate dialog nor the settings
        // menu is open, so it does not take focus away from them.
        if (!this.mDialogManager.isRotateDialogVisible() && !isSettingMenuVisible()) {
            this.mCaptureButtonManager.requestShutterButtonFocus(true, 1);
        }
    }

    public void onPauseBefore() {
        super.onPauseBefore();
    }

    public void onPauseAfter() {
        CamLog.d("CameraApp", "onPauseAfter - start");
        // Capture state is cleared on pause because a picture callback still pending when the
        // camera stops would otherwise leave the controls locked after resume.
        this.mIsTakePictureBefore = false;
        this.mInCaptureProgress = 0;
        super.onPauseAfter();
    }

    protected void setupPreview(Camera.Parameters param, boolean registerCallback) {
        startPreview(param, registerCallback);
        // Preview start puts the module into camera state 1, the only state in which
        // onCameraShutterButtonClicked and onGestureLongPressed act.
        setCameraState(1);
    }

    protected void stopPreview() {
        if (this.mFocusManager != null) {
            this.mFocusManager.stopFaceDetection();
        }
        super.stopPreview();
    }

    protected void addModuleManager() {
        super.addModuleManager();
    }

    protected void onChangeModuleAfter() {
        super.onChangeModuleAfter();
        // An open settings menu is removed 500 ms after the module change, and only if the module
        // still passes validation when the runnable runs; every manager is then notified
        // regardless of the menu.
        if (this.mGet.isSettingMenuVisible()) {
            this.mGet.postOnUiThread(new HandlerRunnable() {
                public void removeRunnable() {
                    DefaultCameraModule.this.mGet.removePostRunnable(this);
                }

                public void handleRun() {
                    if (DefaultCameraModule.this.checkModuleValidate(1)) {
                        DefaultCameraModule.this.mGet.removeSettingMenu(false);
                    }
                }
            }, 500);
        }
        for (ManagerInterfaceImpl manager : this.mManagerList) {
            manager.onChangeModuleAfter();
        }
    }

    protected void setManagersListener() {
        super.setManagersListener();
    }

    public boolean doTimerShotByRemoteShutter() {
        // A false result means no capture or countdown was started, so the remote capture session
        // is stopped here so that the remote side does not stay waiting.
        boolean takePictureByWatch = takePictureByRemoteShutter();
        if (!takePictureByWatch) {
            this.mGet.stopCapture();
        }
        CamLog.d("CameraApp", "takePictureByWatch: " + takePictureByWatch);
        return takePictureByWatch;
    }

    protected void initializeAfterCameraOpen() {
        super.initializeAfterCameraOpen();
        // Quick buttons are filled from the preset only when the list is empty, so reopening the
        // camera does not add them a second time.
        if (this.mQuickButtonManager != null && this.mQuickButtonManager.isButtonListEmpty()) {
            setQuickButtonByPreset(true, true);
        }
    }

    protected void enableControls(boolean enable) {
        super.enableControls(enable);
        if (this.mQuickButtonManager != null) {
            // Quick buttons are refreshed after the base class toggles its controls so they follow
            // the same enable state.
            this.mQuickButtonManager.refreshButtonEnable(100, enable);
        }
    }

    protected void initializeSettingMenus() {
        this.mGet.setAllSettingMenuEnable(true);
        if (!this.mDialogManager.isRotateDialogVisible() && !isSettingMenuVisible()) {
            this.mCaptureButtonManager.requestShutterButtonFocus(true, 1);
        }
        if (FunctionProperties.isSupportedRemoteShutter()) {
            RemoteShutterUtil.setRemoteShutterState(true);
        }
    }

    protected void setPreviewLayoutParam() {
        super.setPreviewLayoutParam();
    }

    /**
     * Writes rotation, GPS location and EXIF date-time into the supplied parameters and pushes
     * them to the device; the work is done only when param is non-null and forceUpdate is true,
     * and any exception is logged and leaves the device parameters untouched.
     */
    protected void setParameterBeforeTakePicture(Camera.Parameters param, boolean useBurst, boolean forceUpdate) {
        boolean isUseParam = false;
        if (param != null && forceUpdate) {
            try {
                int cameraDegree = getOrientationDegree();
                // Rotation is set only once a display orientation is known (not -1); the
                // sensor-relative degree comes from restoring the UI degree against resources and
                // converting it for mCameraId.
                if (this.mDisplayOrientation != -1) {
                    cameraDegree = Utils.restoreDegree(this.mGet.getAppContext().getResources(), cameraDegree);
                    cameraDegree = CameraDeviceUtils.getJpegOrientation(this.mGet.getActivity(), cameraDegree, this.mCameraId);
                    CamLog.d("CameraApp", "setRotation [" + cameraDegree + "]");
                    param.setRotation(cameraDegree);
                }
                // Location from the location manager and the current time as exif-datetime are
                // written into the same parameter set that is applied below.
                if (!useBurst || forceUpdate) {
                    if (this.mLocationServiceManager != null) {
                        CamLog.d("CameraApp", "setLocation = " + this.mLocationServiceManager.getRecordLocation());
                        this.mLocationServiceManager.setGPSlocation(param, this.mLocationServiceManager.getRecordLocation(), this.mLocationServiceManager.getCurrentLocation());
                    }
                    param.set("exif-datetime", Utils.getCurrentDateTime(System.currentTimeMillis()));
                }
                // The burst path hides and cancels focus UI, switches to auto focus and locks 3A
                // so the frames of a burst share exposure and focus, and it forces the parameters
                // to be applied.
                if (useBurst && this.mFocusManager != null) {
                    this.mFocusManager.hideAndCancelAllFocus(false);
                    param.setFocusMode("auto");
                    CameraDeviceUtils.setEnable3ALocks(this.mCameraDevice, true, true);
                    forceUpdate = true;
                }
                // Parameters are applied unless this is a burst call without forced update whose
                // rotation equals mLongshotJpegDegree; the degree is then stored for the next
                // comparison.
                if (!(useBurst && !forceUpdate && this.mLongshotJpegDegree == cameraDegree)) {
                    isUseParam = true;
                }
                if (isUseParam) {
                    setParameters(param);
                }
                this.mLongshotJpegDegree = cameraDegree;
            } catch (Exception e) {
                CamLog.e("CameraApp", "setParameterBeforeTakePicture is failed : ", e);
            }
        }
    }

    protected String getShotMode() {
        return "mode_normal";
    }

    public void onQueueStatus(boolean queueFull) {
        CamLog.d("CameraApp", "onQueueStatus : is full = " + queueFull);
        boolean enable = !queueFull;
        // The capture button follows the queue state, disabled while full, but only when the
        // module validates and the focus state allows settings to change, so a focus cycle in
        // progress is not disturbed.
        if (checkModuleValidate(8) && this.mFocusManager != null && this.mFocusManager.checkFocusStateForChangingSetting()) {
            setCaptureButtonEnable(enable, 1);
        }
    }

    public void onQueueStatus(int count) {
        CamLog.d("CameraApp", "onQueueStatus : current queue count = " + count + " Progress type = " + this.mNeedProgressDuringCapture);
        this.mCurQueueCount = count;
        // When a capture progress type is set, every queue report closes the progress dialog and
        // finishes the activity if doBackKey asked for that; otherwise only a drained queue (count
        // 0) triggers the deferred action.
        if (this.mNeedProgressDuringCapture > 0) {
            showProgressDialog(false, 0, 6);
            if (this.mIsNeedFinishAfterSaving) {
                this.mIsNeedFinishAfterSaving = false;
                getActivity().finish();
            }
        } else if (count == 0) {
            showProgressDialog(false, 0, 6);
            // The deferred action runs later on the UI thread and then resets the wait type, so it
            // happens once per wait; for example, back pressed with 2 saves queued leaves type 1,
            // and the report of count 0 finishes the activity.
            this.mGet.postOnUiThread(new HandlerRunnable() {
                public void removeRunnable() {
                    DefaultCameraModule.this.mGet.removePostRunnable(this);
                }

                public void handleRun() {
                    switch (DefaultCameraModule.this.mWaitSavingDialogType) {
                        case 1:
                            if (DefaultCameraModule.this.checkModuleValidate(1)) {
                                DefaultCameraModule.this.mGet.getActivity().finish();
                                break;
                            }
                            break;
                        case 2:
                            if (DefaultCameraModule.this.mReviewThumbnailManager != null) {
                                DefaultCameraModule.this.mReviewThumbnailManager.launchGallery();
                                break;
                            }
                            break;
                    }
                    DefaultCameraModule.this.mWaitSavingDialogType = 0;
                }
            });
        }
    }

    protected void takePicture() {
        // The whole capture is skipped when module validation fails; a null device is only logged,
        // so the caller's UI state is left as it was.
        if (checkModuleValidate(111)) {
            if (this.mCameraDevice == null) {
                CamLog.w("CameraApp", "Camera Device is null.");
                return;
            }
            if (this.mFocusManager != null) {
                this.mFocusManager.stopFaceDetection();
                // On camera 0 the focus handler is released first; if focus says a picture cannot
                // be taken yet and no self-timer countdown is running, continuous autofocus is
                // started, the UI is locked if that succeeded, and no picture is requested on this
                // call.
                if (this.mCameraId == 0) {
                    this.mFocusManager.releaseHandlerBeforeTakePicture();
                    if (!this.mFocusManager.checkEnableTakePicture() && this.mTimerManager != null && !this.mTimerManager.isTimerShotCountdown()) {
                        if (this.mFocusManager.doFocusCaf()) {
                            onTakePictureBefore();
                        }
                        return;
                    }
                }
            }
            // A missing storage manager counts as available; otherwise storage must accept another
            // picture before audio focus is taken and the capture starts.
            if (this.mStorageManager == null || this.mStorageManager.isAvailableTakePicture()) {
                AudioUtil.setAudioFocus(getAppContext(), true);
                onTakePictureBefore();
                doTakePicture();
                return;
            }
            // Storage is full or unavailable, so the storage check is reported and the UI lock
            // that onTakePictureBefore or the timer may have set is undone: menu removed, controls
            // and thumbnail re-enabled, touch focus released.
            checkStorage(1, this.mStorageManager.getCurrentStorage());
            if (this.mGet.isSettingMenuVisible()) {
                this.mGet.removeSettingMenu(true);
            }
            enableControls(true);
            this.mIsTakePictureBefore = false;
            if (this.mReviewThumbnailManager != null) {
                this.mReviewThumbnailManager.setEnabled(true);
            }
            if (this.mFocusManager != null) {
                this.mFocusManager.releaseTouchFocus();
            }
        }
    }

    /**
     * Locks the UI for a capture or countdown: removes the settings menu and disables the quick
     * button with id 100, the review thumbnail and the capture button, then hides the zoom bar;
     * onTakePictureAfter reverses it.
     */
    protected void onTakePictureBefore() {
        super.onTakePictureBefore();
        this.mIsTakePictureBefore = true;
        if (this.mGet.isSettingMenuVisible()) {
            this.mGet.removeSettingMenu(true);
        }
        if (this.mQuickButtonManager != null) {
            this.mQuickButtonManager.setEnable(100, false);
        }
        if (this.mReviewThumbnailManager != null) {
            this.mReviewThumbnailManager.setEnabled(false);
        }
        if (this.mCaptureButtonManager != null) {
            setCaptureButtonEnable(false, 1);
        }
        hideManagerForSelfTimer();
    }

    /**
     * Unlocks the UI after a capture or cancelled countdown; the capture button is re-enabled and
     * focused, but disabled again while a remote-shutter capture is active so the local button
     * cannot start a second shot.
     */
    protected void onTakePictureAfter() {
        super.onTakePictureAfter();
        this.mIsTakePictureBefore = false;
        if (this.mQuickButtonManager != null) {
            this.mQuickButtonManager.updateButton(100);
        }
        if (this.mCaptureButtonManager != null) {
            setCaptureButtonEnable(true, 1);
            this.mCaptureButtonManager.requestShutterButtonFocus(true, 1);
            Log.d("CameraApp", "TIME CHECK : Shot to Shot [END] - onTakePictureAfter, shutter button will be enabled ");
            if (this.mGet.isCapturingOnRemoteShutter()) {
                setCaptureButtonEnable(false, 1);
            }
        }
        showManagerForSelfTimer();
    }

    protected void doTakePicture() {
        Log.d("CameraApp", "TIME CHECK : Shot to Shot [START] - doTakePicture");
        CamLog.d("CameraApp", "#### doTakePicture");
        // Parameters are fetched and forced through with useBurst false, so rotation, location and
        // time are applied for every single shot.
        Camera.Parameters parameters = updateDeviceParameter();
        setParameterBeforeTakePicture(parameters, false, true);
        // Progress 1 marks a requested picture; the shutter callback moves it to 2 and the picture
        // callback path resets it to 0.
        this.mInCaptureProgress = 1;
        // Only shutter and JPEG callbacks are passed (raw and postview are null), with mHandler
        // given for their delivery.
        this.mCameraDevice.takePicture(this.mHandler, this.mShutterCallback, null, null, this.mPictureCallback);
        // Capture completion is signalled right after the request, before the JPEG arrives in
        // mPictureCallback.
        this.mGet.sendCaptureComplete();
    }

    /**
     * Saves one JPEG from a save request and returns its content URI, or null for a null request;
     * the request's degree field is overwritten with the orientation read from the JPEG's EXIF.
     */
    public Uri saveImageForImageSavers(SaveRequest svRequest) {
        if (svRequest == null) {
            return null;
        }
        Uri uri;
        String dir = getCurDir();
        String mode = "mode_normal";
        // Take time is marked for single shots and for the first frame of a burst only, so later
        // burst frames reuse that time when names are generated with the burst count.
        if (!svRequest.isBurstShot || svRequest.countBurstshot == 1) {
            FileNamer.get().markTakeTime(mode);
        }
        String fileName = FileNamer.get().getFileNewName(getAppContext(), 0, 0, dir, false, mode, svRequest.countBurstshot) + ".jpg";
        CamLog.d("CameraApp", "output fileName = " + fileName);
        byte[] convertJpeg = svRequest.data;
        ExifInterface exif = Exif.readExif(convertJpeg);
        svRequest.degree = Exif.getOrientation(exif);
        // On camera 1 with key_save_direction off, the image and its EXIF thumbnail are mirrored
        // before writing; EXIF is still read from the unflipped bytes.
        if (this.mCameraId == 1 && "off".equals(this.mGet.getCurSettingValue("key_save_direction"))) {
            convertJpeg = makeFlippedJpegData(svRequest.data, exif, svRequest.degree);
        }
        uri = FileManager.addJpegImage(convertJpeg, this.mGet.getAppContext().getContentResolver(), dir, fileName, svRequest.dateTaken, this.mLocationServiceManager.getCurrentLocation(), svRequest.degree, exif, svRequest.isBurstShot);
        // The EXIF thumbnail, when present, updates the review thumbnail without decoding the full
        // image.
        Bitmap bmp = exif.getThumbnailBitmap();
        if (!(bmp == null || this.mReviewThumbnailManager == null)) {
            this.mReviewThumbnailManager.addRequest(new UpdateThumbnailRequest(bmp, null, uri, svRequest.degree, true, true));
        }
        CamLog.d("CameraApp", "Jpeg uri = " + uri);
        return uri;
    }

    /**
     * Queues an asynchronous save through the media save service; when the service is missing or
     * its queue is full the data is not saved and nothing is reported.
     */
    protected void saveImage(byte[] data) {
        if (this.mGet.getMediaSaveService() != null && !this.mGet.getMediaSaveService().isQueueFull()) {
            this.mGet.getMediaSaveService().processLocal(new MediaSaveService.OnLocalSaveListener() {
                public void onPreExecute() {
                }

                public void onPostExecute(Uri uri) {
                    if (uri != null) {
                        boolean updateThumbnail = DefaultCameraModule.this.checkModuleValidate(64);
                        DefaultCameraModule.this.mGet.requestNotifyNewMediaonActivity(uri, updateThumbnail);
                    }
                }

                // Builds a new file name, registers it as in-saving while the file is written and
                // removes it afterwards, so the namer knows which names are still being written.
                public Uri onLocalSave() {
                    String dir = DefaultCameraModule.this.getCurDir();
                    String mode = "mode_normal";
                    FileNamer.get().markTakeTime(mode);
                    String fileName = FileNamer.get().getFileNewName(DefaultCameraModule.this.getAppContext(), 0, 0, dir, false, mode, 0) + ".jpg";
                    FileNamer.get().addFileNameInSaving(new StringBuilder().append(dir).append(fileName).toString());
                    byte[] convertJpeg = data;
                    ExifInterface exif = Exif.readExif(convertJpeg);
                    // Orientation is read from the raw bytes here, while the flip and the write
                    // both use this degree.
                    int exifDegree = Exif.getOrientation(convertJpeg);
                    if (DefaultCameraModule.this.mCameraId == 1 && "off".equals(DefaultCameraModule.this.mGet.getCurSettingValue("key_save_direction"))) {
                        convertJpeg = DefaultCameraModule.this.makeFlippedJpegData(data, exif, exifDegree);
                    }
                    Uri uri = FileManager.addJpegImage(convertJpeg, DefaultCameraModule.this.mGet.getAppContext().getContentResolver(), dir, fileName, System.currentTimeMillis(), DefaultCameraModule.this.mLocationServiceManager.getCurrentLocation(), exifDegree, exif);
                    FileNamer.get().removeFileNameInSaving(new StringBuilder().append(dir).append(fileName).toString());
                    Bitmap bmp = exif.getThumbnailBitmap();
                    if (!(bmp == null || DefaultCameraModule.this.mReviewThumbnailManager == null)) {
                        DefaultCameraModule.this.mReviewThumbnailManager.addRequest(new UpdateThumbnailRequest(bmp, null, uri, exifDegree, true, false));
                    }
                    CamLog.d("CameraApp", "Jpeg uri = " + uri);
                    // The saved URI goes to the remote shutter only when that feature is supported
                    // and on and the module passes validation.
                    if (FunctionProperties.isSupportedRemoteShutter() && RemoteShutterUtil.getRemoteShutterState() && DefaultCameraModule.this.checkModuleValidate(64)) {
                        DefaultCameraModule.this.mGet.sendCapturedImage(uri);
                    }
                    // Storage is rechecked after each save so low space is noticed before the next
                    // capture.
                    DefaultCameraModule.this.checkStorage();
                    return uri;
                }
            });
        }
    }

    /**
     * Mirrors a JPEG and its EXIF thumbnail for the given orientation; with null EXIF the input
     * bytes are returned unchanged, and a missing thumbnail only skips the thumbnail step.
     */
    public byte[] makeFlippedJpegData(byte[] jpegData, ExifInterface exif, int orientation) {
        if (exif != null) {
            byte[] thumbnailData = exif.getThumbnail();
            if (thumbnailData != null) {
                thumbnailData = BitmapManagingUtil.makeFlipImage(thumbnailData, true, orientation);
                // The flipped thumbnail is written back into the same EXIF object, which the
                // caller then passes on to the file write.
                exif.setCompressedThumbnail(thumbnailData);
            }
            jpegData = BitmapManagingUtil.makeFlipImage(jpegData, true, orientation);
        }
        return jpegData;
    }

    public void doAfterSaveImageSavers(Uri uri, boolean capture) {
        if (uri != null) {
            this.mGet.requestNotifyNewMediaonActivity(uri, capture);
        }
    }

    protected void oneShotPreviewCallbackDone() {
        super.oneShotPreviewCallbackDone();
        // Once the first preview frame is done with remote shutter on, the remote side gets the
        // launch-done message, and during a camera switch it is also told preview has started.
        if (FunctionProperties.isSupportedRemoteShutter() && RemoteShutterUtil.getRemoteShutterState()) {
            if (this.mGet.isCameraChanging() && this.mGet.isRemoteShutterPreviewStarted()) {
                this.mGet.sendPreview(true);
            }
            this.mGet.sendCameraLaunchDoneMessage();
        }
    }

    public void onShutterLargeButtonLongClickListener() {
        CamLog.d("CameraApp", "onShutterBottomButtonLongClickListener");
    }

    public void onShutterLargeButtonFocus(boolean pressed) {
        // A release is ignored while the shutter button or the volume long-press is still held, so
        // the pressed state survives; a press clears the pressed look of the thumbnail and quick
        // button 100.
        if (!pressed && (this.mCaptureButtonManager.isShutterButtonPressed(1) || this.mKeyManager.isVolumeLongKeyPressed())) {
            return;
        }
        if (pressed) {
            if (this.mReviewThumbnailManager != null) {
                this.mReviewThumbnailManager.setPressed(false);
            }
            if (this.mQuickButtonManager != null) {
                this.mQuickButtonManager.setPressed(100, false);
            }
        }
    }

    public void onShutterLargeButtonClickListener() {
        // Clicks are ignored while the quick-view animation runs, and only shutter mode 1 leads to
        // a capture.
        if (checkModuleValidate(7) && ((this.mReviewThumbnailManager == null || !this.mReviewThumbnailManager.isQuickViewAniStarted()) && this.mCaptureButtonManager != null)) {
            switch (this.mCaptureButtonManager.getShutterButtonMode(1)) {
                case 1:
                    onCameraShutterButtonClicked();
                    break;
            }
        }
    }

    protected void onCameraShutterButtonClicked() {
        CamLog.d("CameraApp", "camera shutter clicked.");
        // Capture starts only in camera state 1 with the rotate dialog closed and no quick-view
        // animation; with the shutter timer option on it starts a countdown instead of an
        // immediate picture.
        if (checkModuleValidate(47) && !isRotateDialogVisible() && ((this.mReviewThumbnailManager == null || !this.mReviewThumbnailManager.isQuickViewAniStarted()) && getCameraState() == 1)) {
            if (isShutterKeyOptionTimerActivated()) {
                doStartTimerShot(this.mGet.getCurSettingValue("key_camera_timer"));
            } else {
                takePicture();
            }
        }
    }

    /**
     * timer is parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException;
     * the countdown starts only if the module validates, storage passes and no countdown is
     * already running.
     */
    protected void doStartTimerShot(String timer) {
        if (checkModuleValidate(103) && checkStorage() && this.mTimerManager != null && !this.mTimerManager.isTimerShotCountdown()) {
            if (this.mGet.isSettingMenuVisible()) {
                this.mGet.removeSettingMenu(false);
            }
            this.mTimerManager.startTimerShot(0, Integer.parseInt(timer));
            // The UI is locked for the countdown just as for a capture; doBackKey undoes it
            // through onTakePictureAfter if the countdown is cancelled.
            onTakePictureBefore();
            if (this.mFocusManager != null) {
                this.mFocusManager.hideAllFocus(true);
            }
        }
    }

    public void onSwapCameraButtonClicked() {
        CamLog.d("CameraApp", "swap button clicked.");
        if (checkModuleValidate(7) && getCamDeviceCapability(1) && this.mHandler != null) {
            // Pending swap messages are removed before sending, so repeated taps leave at most one
            // swap request queued.
            this.mHandler.removeMessages(6);
            this.mHandler.sendEmptyMessage(6);
        }
    }

    public void onExtraButtonClicked(int id) {
        if (checkModuleValidate(7)) {
            // Only extra button mode 2 has an action, the camera swap; other modes are ignored.
            switch (this.mCaptureButtonManager.getExtraButtonMode(id)) {
                case 2:
                    onSwapCameraButtonClicked();
                    return;
                default:
                    return;
            }
        }
    }

    public void childSettingMenuClicked(String key, String value) {
        if (checkModuleValidate(7)) {
            super.childSettingMenuClicked(key, value);
        }
    }

    public void onScaleGesture(int type) {
        if (checkModuleValidate(7) && this.mCameraDevice != null) {
            super.onScaleGesture(type);
        }
    }

    protected void setDefaultFocusParam() {
        if (this.mParamUpdater != null) {
            // Focus mode is queued through the parameter updater, not applied to the device
            // directly.
            this.mParamUpdater.setParamValue("focus-mode", getFocusSetting());
        }
    }

    /**
     * Resets a setting to its preference default and greys out its menu entry; keys without a
     * preference are left untouched.
     */
    protected void setDefaultSettingValueAndDisable(String key, boolean isSave) {
        ListPreference pref = this.mGet.getListPreference(key);
        if (pref != null) {
            setSettingMenuEnable(key, false);
            setSetting(key, pref.getDefaultValue(), isSave);
        }
    }

    protected void restoreSettingValue(String key) {
        ListPreference pref = this.mGet.getListPreference(key);
        if (pref != null) {
            // Saved values are applied with save true, so the restored value is written back as
            // well.
            setSetting(key, pref.loadSavedValue(), true);
        }
    }

    protected void onShutterCallback(boolean enableSound, boolean enableEffect, boolean isRecording) {
        CamLog.d("CameraApp", "### onShutterCallback");
        if (enableEffect && this.mAnimationManager != null) {
            this.mAnimationManager.startSnapShotEffect();
        }
        // Progress 2 records that the shutter fired; focus UI is hidden on the UI thread only for
        // still capture, not during recording.
        this.mInCaptureProgress = 2;
        if (!isRecording) {
            this.mGet.postOnUiThread(new HandlerRunnable() {
                public void removeRunnable() {
                    DefaultCameraModule.this.mGet.removePostRunnable(this);
                }

                public void handleRun() {
                    if (DefaultCameraModule.this.mFocusManager != null) {
                        DefaultCameraModule.this.mFocusManager.hideAndCancelAllFocus(false, true);
                    }
                }
            });
        }
    }

    protected void onPictureTakenCallback(byte[] data, CameraManager.CameraProxy camera) {
        CamLog.d("CameraApp", "### onPictureTaken");
        // Saving is queued before preview restarts, so the JPEG bytes are handed to the save
        // service first.
        saveImage(data);
        if (checkModuleValidate(7)) {
            // Preview restarts and controls unlock only if the module still validates; audio focus
            // release and progress reset below run in every case.
            setupPreview(null, false);
            this.mGet.sendPreview(true);
            onTakePictureAfter();
            // The focus callback is re-registered only when isFocusEnableCondition holds, which
            // onTakePictureAfter made possible by clearing mIsTakePictureBefore.
            if (!(this.mFocusManager == null || !isFocusEnableCondition())) {
                this.mFocusManager.registerCallback(true);
            }
        }
        AudioUtil.setAudioFocus(getAppContext(), false);
        releaseCaptureProgressOnPictureCallback();
    }

    protected void releaseCaptureProgressOnPictureCallback() {
        this.mInCaptureProgress = 0;
    }

    protected void showManagerForSelfTimer() {
    }

    protected void hideManagerForSelfTimer() {
        hideZoomBar(false, false, false);
    }

    public void takePictureForSelfTimer(int reason) {
        // Only reason 0 captures; the review thumbnail is re-enabled 500 ms later because the
        // countdown's onTakePictureBefore had disabled it.
        if (reason == 0) {
            takePicture();
            this.mGet.postOnUiThread(new HandlerRunnable() {
                public void removeRunnable() {
                    DefaultCameraModule.this.mGet.removePostRunnable(this);
                }

                public void handleRun() {
                    if (DefaultCameraModule.this.mReviewThumbnailManager != null) {
                        DefaultCameraModule.this.mReviewThumbnailManager.setEnabled(true);
                    }
                }
            }, 500);
        }
    }

    public void playSound(int soundId, int retryCount) {
        this.mGet.playSound(soundId, retryCount);
    }

    public void playSound(int soundId, boolean force) {
        this.mGet.playSound(soundId, force);
    }

    public boolean onShutterUp(int keyCode, KeyEvent event) {
        CamLog.d("CameraApp", "onShutterUp keyCode" + keyCode);
        return true;
    }

    public boolean onShutterDown(int keyCode, KeyEvent event) {
        CamLog.d("CameraApp", "onShutterDown keyCode" + keyCode);
        return true;
    }

    public boolean onVolumeKeyLongPressed(int keyCode, KeyEvent event) {
        // The long press is reported as consumed even when validation fails, so the key event goes
        // no further.
        if (checkModuleValidate(8)) {
            onShutterLargeButtonLongClickListener();
        }
        return true;
    }

    public boolean doVolumeUpKey() {
        return false;
    }

    /**
     * Returns false at once unless all five managers exist; otherwise it checks, in order, for a
     * running countdown, saves the user must wait for, an open dialog and an open settings menu,
     * and returns false only when none applies.
     */
    public boolean doBackKey() {
        boolean result = true;
        if (this.mTimerManager == null || this.mCaptureButtonManager == null || this.mQuickButtonManager == null || this.mReviewThumbnailManager == null || this.mBarManager == null) {
            return false;
        }
        // Cancelling a countdown stops any remote capture, unlocks the UI and restores focus
        // callbacks, since no picture callback will come to do that.
        if (this.mTimerManager.isTimerShotCountdown()) {
            this.mTimerManager.stopTimerShot();
            if (FunctionProperties.isSupportedRemoteShutter() && RemoteShutterUtil.getRemoteShutterState()) {
                this.mGet.stopCapture();
                CamLog.d("CameraApp", "RemoteShutterUtil.getRemoteShutterState()=" + RemoteShutterUtil.getRemoteShutterState());
            }
            onTakePictureAfter();
            if (this.mReviewThumbnailManager != null) {
                this.mReviewThumbnailManager.setEnabled(true);
            }
            if (this.mFocusManager != null) {
                this.mFocusManager.hideAndCancelAllFocus(false);
                if (isFocusEnableCondition()) {
                    this.mFocusManager.registerCallback(true);
                }
            }
        } else if (onReviewThumbnailClicked(1)) {
            this.mIsNeedFinishAfterSaving = true;
            return true;
        } else if (this.mDialogManager != null) {
            // For dialog id 2 the quick view is hidden before the dialog manager handles the back
            // key.
            if (this.mDialogManager.getDialogID() == 2) {
                this.mReviewThumbnailManager.hideQuickView(true);
            }
            result = this.mDialogManager.doBackKey();
        } else if (this.mGet.isSettingMenuVisible()) {
            this.mGet.removeSettingMenu(false);
        } else {
            result = false;
        }
        return result;
    }

    public boolean doHeadSetHookAndMediaKey(KeyEvent event) {
        // Headset and media keys are consumed while the module fails validation or a countdown
        // runs, and are left to other handlers otherwise.
        if (!checkModuleValidate(96) || this.mTimerManager.isTimerShotCountdown()) {
            return true;
        }
        return false;
    }

    public boolean isEnableVolumeKey() {
        return false;
    }

    public void doOkClickInDeleteConfirmDialog() {
        if (this.mReviewThumbnailManager != null) {
            this.mReviewThumbnailManager.doButtonClickInDeleteConfirmDialog(true);
        }
    }

    public void doCancelClickInDeleteConfirmDialog() {
        if (this.mReviewThumbnailManager != null) {
            this.mReviewThumbnailManager.doButtonClickInDeleteConfirmDialog(false);
        }
    }

    public void doTouchShot() {
        // If the touch cannot start a capture, the touch focus it set is released instead.
        if (checkModuleValidate(96) && (this.mReviewThumbnailManager == null || !this.mReviewThumbnailManager.isQuickViewAniStarted())) {
            onCameraShutterButtonClicked();
        } else {
            this.mFocusManager.releaseTouchFocus();
        }
    }

    public void setFocusInVisible(boolean value) {
        if (this.mFocusManager != null) {
            this.mFocusManager.setFocusInVisible(value);
        }
    }

    public boolean isFocusEnableCondition() {
        // Focus may run only when bar 8 is not visible, no countdown runs and no capture holds the
        // UI lock.
        return (this.mBarManager == null || !this.mBarManager.isBarVisible(8)) && ((this.mTimerManager == null || !this.mTimerManager.isTimerShotCountdown()) && !this.mIsTakePictureBefore);
    }

    public void onGestureFlicking(int type, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        onGestureSwitchCameraDetected();
    }

    public void onGestureSwitchCameraDetected() {
        // Switching by gesture needs swap capability, a touch that did not begin in the navigation
        // area, module validation, no countdown, and a zoom bar that exists but is not VISIBLE
        // (0); it then clears the preview cover and sends the same message the swap button sends.
        if (getCamDeviceCapability(1) && !this.mIsTouchStartedFromNaviArea && checkModuleValidate(100)) {
            if ((this.mTimerManager == null || !this.mTimerManager.isTimerShotCountdown()) && this.mZoomBar != null && this.mZoomBar.getVisibility() != 0) {
                this.mGet.setPreviewCoverVisibility(8);
                if (this.mHandler != null) {
                    this.mHandler.sendEmptyMessage(6);
                }
            }
        }
    }

    public void onGestureLongPressed(MotionEvent event) {
        // The long press message is sent only in camera state 1.
        if (checkModuleValidate(15) && this.mHandler != null && this.mCameraState == 1) {
            this.mHandler.sendEmptyMessage(36);
        }
    }

    public Uri getUri() {
        return null;
    }

    protected void onCameraSwitchingStart() {
        // The preview buffer is dropped because it was sized for the previous camera's preview;
        // setPreviewCallback builds a new one on its next call.
        this.mPreviewBuffer = null;
        super.onCameraSwitchingStart();
        for (ManagerInterfaceImpl manager : this.mManagerList) {
            manager.onCameraSwitchingStart();
        }
    }

    protected void onCameraSwitchingEnd() {
        super.onCameraSwitchingEnd();
        for (ManagerInterfaceImpl manager : this.mManagerList) {
            manager.onCameraSwitchingEnd();
        }
    }

    public void launchGallery(final Uri uri) {
        if (this.mReviewThumbnailManager != null) {
            this.mGet.postOnUiThread(new HandlerRunnable() {
                public void removeRunnable() {
                    DefaultCameraModule.this.mGet.removePostRunnable(this);
                }

                public void handleRun() {
                    // A null uri falls back to getUri, which returns null in this class.
                    DefaultCameraModule.this.mReviewThumbnailManager.launchGallery(uri == null ? DefaultCameraModule.this.getUri() : uri);
                }
            });
        }
    }

    protected boolean onReviewThumbnailClicked(int reviewClicked) {
        CamLog.d("CameraApp", "Queue count = " + this.mCurQueueCount + " Progress type= " + this.mNeedProgressDuringCapture);
        boolean result = false;
        // Returns false when nothing is queued and no progress type is set; returns true if a wait
        // dialog is already shown or is shown now with reviewClicked stored as the action to
        // perform once saves finish.
        if (this.mCurQueueCount <= 0 && this.mNeedProgressDuringCapture <= 0) {
            this.mWaitSavingDialogType = 0;
        } else if (this.mDialogManager != null && this.mDialogManager.isProgressDialogVisible()) {
            result = true;
        } else {
            showProgressDialog(true, 0, 6);
            this.mWaitSavingDialogType = reviewClicked;
            result = true;
        }
        return result;
    }

    public void onDialogShowing() {
        if (this.mDialogManager != null) {
            this.mDialogManager.getDialogID();
        }
    }

    public void onDialogDismiss() {
        if (this.mDialogManager != null) {
            switch (this.mDialogManager.getDialogID()) {
                case 3:
                    // After dialog 3 closes, location settings open only while the initial-tag
                    // flag is 0, and the flag is saved as 1 once the activity starts, so this
                    // happens once; a missing settings activity is logged and the flag stays 0.
                    if (checkModuleValidate(1) && SharedPreferenceUtil.getInitialTagLocation(this.mGet.getAppContext()) == 0) {
                        try {
                            this.mGet.getActivity().startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                            SharedPreferenceUtil.saveInitialTagLocation(this.mGet.getAppContext(), 1);
                            break;
                        } catch (ActivityNotFoundException ex) {
                            CamLog.e("CameraApp", "gps setting menu open fail", ex);
                            break;
                        }
                    }
            }
            // The dialog manager's own dismiss handling runs for every dialog id.
            this.mDialogManager.onDismiss();
        }
    }

    public boolean isZoomEnableCondition() {
        return true;
    }

    public boolean isSupportFaceFocusModule() {
        return true;
    }

    public boolean isOrientationLocked() {
        return this.mGet.isOrientationLocked();
    }

    public void sendCountDown(int count) {
        if (FunctionProperties.isSupportedRemoteShutter()) {
            this.mGet.sendCountDown(count);
        }
    }

    public void onCameraKeyUp(KeyEvent event) {
        // A camera key release captures only when the focus state allows it, avoiding a shot
        // during an active focus cycle.
        if (this.mFocusManager != null && this.mFocusManager.checkFocusStateForChangingSetting()) {
            onCameraShutterButtonClicked();
        }
    }

    public void onCameraKeyLongPressed(KeyEvent event) {
        onShutterLargeButtonLongClickListener();
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are forwarded only while remote shutter is on; the buffer is queued again first
        // because a callback registered with a buffer gets no further frames unless a buffer is
        // queued.
        if (RemoteShutterUtil.getRemoteShutterState()) {
            if (!(this.mCameraDevice == null || this.mCameraDevice.getCamera() == null)) {
                this.mCameraDevice.getCamera().addCallbackBuffer(this.mPreviewBuffer);
            }
            this.mGet.onPreviewFrame(data, camera);
        }
    }

    private void setPreviewCallbackBuffer() {
        this.mPreviewBuffer = null;
        if (this.mCameraDevice != null) {
            // Buffer size follows the current preview size; for example 1920 by 1080 gives
            // 2,073,600 pixels and a 3,110,400-byte buffer, and with no device, parameters or size
            // the buffer stays null.
            Camera.Parameters params = this.mCameraDevice.getParameters();
            if (params != null) {
                Camera.Size size = params.getPreviewSize();
                if (size != null) {
                    // 1.5 bytes per pixel for the preview frame
                    this.mPreviewBuffer = new byte[(int) (size.width * size.height * 1.5)];
                }
            }
        }
    }

    public void resetPreviewBuffer() {
        this.mPreviewBuffer = null;
    }

    public void setPreviewCallback(boolean on) {
        CamLog.d("CameraApp", "setPreviewCallback: " + on);
        // Turning on reuses an existing buffer or allocates one, then queues it and registers this
        // class; turning off unregisters and drops the buffer.
        if (on) {
            if (this.mPreviewBuffer == null) {
                setPreviewCallbackBuffer();
            }
            if (this.mCameraDevice != null) {
                this.mCameraDevice.getCamera().addCallbackBuffer(this.mPreviewBuffer);
                this.mCameraDevice.getCamera().setPreviewCallbackWithBuffer(this);
                return;
            }
            CamLog.d("CameraApp", "mCameraDevice is null; setPreviewCallback fail");
            return;
        }
        if (this.mCameraDevice != null) {
            this.mCameraDevice.getCamera().addCallbackBuffer(null);
            this.mCameraDevice.getCamera().setPreviewCallbackWithBuffer(null);
        }
        this.mPreviewBuffer = null;
    }

    public boolean takePictureByRemoteShutter() {
        boolean result = false;
        CamLog.d("CameraApp", "takePictureByRemoteShutter");
        // Checks run in order: module validation and a state other than 3, then no progress
        // dialog, countdown or quick-view animation, then a device, then storage; only a null
        // device reports an error code back to the remote side.
        if (!checkModuleValidate(104) || getCameraState() == 3) {
            CamLog.d("CameraApp", "checkModuleValidate false : getCameraState=" + getCameraState());
        } else if (isProgressDialogVisible() || this.mTimerManager.isTimerShotCountdown() || (this.mReviewThumbnailManager != null && this.mReviewThumbnailManager.isQuickViewAniStarted())) {
            CamLog.d("CameraApp", "isProgressDialogVisible=" + isProgressDialogVisible());
            CamLog.d("CameraApp", "isTimerShotCountdown=" + this.mTimerManager.isTimerShotCountdown());
            if (this.mReviewThumbnailManager != null) {
                CamLog.d("CameraApp", "isQuickViewAniStarted=" + this.mReviewThumbnailManager.isQuickViewAniStarted());
            }
        } else if (this.mCameraDevice == null) {
            CamLog.d("CameraApp", "mCameraDevice is null");
            this.mGet.sendErrorCode(4);
        } else if (checkStorage()) {
            int timerValueSec = this.mGet.getTimerValueFromWatch();
            CamLog.d("CameraApp", "timerValueFromWatch: " + timerValueSec);
            if (!checkModuleValidate(103)) {
                CamLog.d("CameraApp", "checkModuleValidate false");
            } else {
                // A remote timer of 3 or 10 seconds starts a countdown with that value and any
                // other value captures at once; the result is true whenever this validation
                // passes, even if doStartTimerShot then declines.
                if (timerValueSec == Integer.parseInt("3")) {
                    doStartTimerShot("3");
                } else if (timerValueSec == Integer.parseInt("10")) {
                    doStartTimerShot("10");
                } else {
                    onTakePictureBefore();
                    doTakePicture();
                }
                result = true;
            }
        } else {
            CamLog.d("CameraApp", "checkStorage=" + checkStorage());
        }
        return result;
    }
}
