/*
 * Runs the camera activity under Robolectric with native graphics and CameraHost's picture-camera
 * shadow. CameraHost.install resets the host before each test, start opens the activity, and idle
 * advances the main looper by the given milliseconds so queued focus, capture and timer work runs.
 * Results are read back from the camera parameters, the media store's image rows, the saved JPEG
 * files, the broadcasts and the views the activity shows.
 */
package com.lge.camera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.SoundPool;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.app.remoteshutter.R;
import com.lge.camera.components.QuickButton;
import com.lge.camera.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraHost.PictureCamera.class)
public class CameraActivityTest {
    @Before
    public void setUp() {
        // Each test starts from a freshly installed host, so pictures, storage and camera state do
        // not carry over.
        CameraHost.install();
    }

    private static Camera camera(CameraActivity activity) {
        // Reads the device of the current module, which the swap and size tests replace at
        // runtime.
        return activity.mCurrentModule.getCameraDevice().getCamera();
    }

    /**
     * Presses the shutter; the rear camera focuses first.
     */
    private static void shoot(CameraActivity activity) {
        activity.findViewById(R.id.shutter_button).performClick();
        // Idling with 0 runs the work already queued by the click, including the rear camera's
        // focus step before the capture.
        CameraHost.idle(0);
    }

    /**
     * The saved pictures' files, as the media store lists them.
     */
    static int countPictures() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null)) {
            // Every image row counts, since no filter is given. The cursor is closed by
            // try-with-resources.
            return cursor.getCount();
        }
    }

    private static String lastPicturePath(int width, int height) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "mime_type", "width", "height"}, null, null, "_id DESC")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("image/jpeg", cursor.getString(1));
            assertEquals(width, cursor.getInt(2));
            assertEquals(height, cursor.getInt(3));
            return cursor.getString(0);
        }
    }

    @Test
    public void opensRearCameraWithPreviewAndQuickButtons() {
        CameraActivity activity = CameraHost.start();
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertNotNull(activity.findViewById(R.id.quick_button_flash));
        assertNotNull(activity.findViewById(R.id.quick_button_image_size));
        // The picture size set on the device by default is 1600x1200.
        assertEquals("1600x1200", camera(activity).getParameters().get("picture-size"));
    }

    @Test
    public void shutterSavesJpegWithMediaStoreRow() {
        CameraActivity activity = CameraHost.start();
        shoot(activity);
        String path = lastPicturePath(1600, 1200);
        assertTrue(path.endsWith(".jpg") && path.contains("/DCIM/Camera/"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The file is decoded to check that the saved pixels match the row, not only the metadata.
        assertEquals(1600, saved.getWidth());
        boolean announced = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The new-picture broadcast must appear among every broadcast the application sent.
            announced |= "android.hardware.action.NEW_PICTURE".equals(broadcast.getAction());
        }
        assertTrue(announced);
    }

    @Test
    public void frontCameraSavesMirroredPictureWhenSaveDirectionIsOff() {
        // The stored camera id is set before start, so the activity opens camera 1, the id the
        // swap test expects after switching to the front camera.
        SharedPreferenceUtil.setCameraId(RuntimeEnvironment.getApplication(), 1);
        CameraActivity activity = CameraHost.start();
        activity.setSetting("key_save_direction", "off", true);
        shoot(activity);
        Bitmap saved = BitmapFactory.decodeFile(lastPicturePath(1600, 1200));
        // The two pixels are 10 pixels in from each side of the 1600-wide picture at the same
        // height, and one color is expected on each side.
        assertTrue(Color.blue(saved.getPixel(10, 60)) > 200);
        assertTrue(Color.red(saved.getPixel(1590, 60)) > 200);
    }

    @Test
    public void selfTimerTakesThePictureWhenTheCountEnds() {
        CameraActivity activity = CameraHost.start();
        activity.setSetting("key_camera_timer", "3", true);
        activity.findViewById(R.id.shutter_button).performClick();
        // With a 3-second timer, 2500 ms in no picture exists and the countdown is still running.
        // After 600 ms more, 3100 in all, exactly one picture is saved and the countdown has
        // ended.
        CameraHost.idle(2500);
        assertEquals(0, countPictures());
        assertTrue(activity.mCurrentModule.isTimerShotCountdown());
        CameraHost.idle(600);
        assertEquals(1, countPictures());
        assertFalse(activity.mCurrentModule.isTimerShotCountdown());
    }

    @Test
    public void shutterSoundChosenInTheSettingsPlays() {
        CameraActivity activity = CameraHost.start();
        activity.mSoundManager.onPauseAfter(); // waits until the sounds are loaded
        activity.playShutterSoundOnSetting("0");
        // The pool is a private field, so it is read by reflection to ask Robolectric which sound
        // path was played.
        SoundPool sounds = ReflectionHelpers.getField(activity.mSoundManager, "mSound_pool");
        // Setting "0" plays the file whose name ends in _0.
        assertTrue(shadowOf(sounds).wasPathPlayed("system/media/audio/ui/cam_snap_0.ogg"));
    }

    @Test
    public void flashQuickButtonStepsTheFlashMode() {
        CameraActivity activity = CameraHost.start();
        QuickButton flash = (QuickButton) activity.findViewById(R.id.quick_button_flash);
        flash.performClick();
        CameraHost.idle(0);
        // One click steps the flash to "on" in the settings, on the device parameters and in the
        // button's index together.
        assertEquals("on", activity.getCurSettingValue("flash-mode"));
        assertEquals("on", camera(activity).getParameters().getFlashMode());
        assertEquals(1, flash.getIndex());
    }

    @Test
    public void pictureSizeQuickButtonOpensAndClosesTheSizeList() {
        CameraActivity activity = CameraHost.start();
        QuickButton size = (QuickButton) activity.findViewById(R.id.quick_button_image_size);
        size.performClick();
        CameraHost.idle(500);
        assertTrue(activity.isSettingMenuVisible());
        // The size button stays selected while its list is open, and a second click closes the
        // list.
        assertTrue(size.isSelected());
        size.performClick();
        CameraHost.idle(500);
        assertFalse(activity.isSettingMenuVisible());
    }

    @Test
    public void sizeListChoiceChangesThePictureAndPreviewSize() {
        CameraActivity activity = CameraHost.start();
        activity.findViewById(R.id.quick_button_image_size).performClick();
        CameraHost.idle(500);
        ListView list = (ListView) activity.findViewById(R.id.setting_integrate_list_view);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 of the three is 1280x720. Choosing it changes both the picture and preview sizes
        // and leaves the preview running.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        CameraHost.idle(0);
        assertEquals("1280x720", activity.getCurSettingValue("picture-size"));
        assertEquals("1280x720", camera(activity).getParameters().get("picture-size"));
        assertEquals("1280x720", camera(activity).getParameters().get("preview-size"));
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        shoot(activity);
        // The call asserts that the next shot is saved at the new size.
        lastPicturePath(1280, 720);
    }

    @Test
    public void swapButtonOpensTheFrontCamera() {
        CameraActivity activity = CameraHost.start();
        activity.findViewById(R.id.quick_button_swap_camera).performClick();
        CameraHost.idle(500);
        assertEquals(1, activity.mCurrentModule.getCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        // After the swap, the flash button is no longer in the layout.
        assertNull(activity.findViewById(R.id.quick_button_flash));
        assertFalse(activity.isCameraChanging());
        // The new camera id is stored, so it would be opened again on the next start.
        assertEquals(1, SharedPreferenceUtil.getCameraId(activity));
    }

    @Test
    public void fullStorageShowsTheStorageFullDialogInsteadOfShooting() {
        CameraActivity activity = CameraHost.start();
        // With few free blocks the shutter saves nothing and shows the internal-storage full
        // message. OK then closes the dialog.
        CameraHost.setFreeBlocks(10);
        shoot(activity);
        assertEquals(0, countPictures());
        TextView message = (TextView) activity.findViewById(android.R.id.text1);
        assertEquals(activity.getString(R.string.storage_full_msg_1_internal), message.getText().toString());
        activity.findViewById(R.id.ok_button).performClick();
        assertFalse(activity.isRotateDialogVisible());
    }

    @Test
    public void deleteDialogYesDeletesTheLastPicture() {
        CameraActivity activity = CameraHost.start();
        shoot(activity);
        File picture = new File(lastPicturePath(1600, 1200));
        // The delete popup is opened directly, and OK removes both the file and its media store
        // row.
        activity.showDialogPopup(2);
        activity.findViewById(R.id.ok_button).performClick();
        CameraHost.idle(0);
        assertFalse(picture.exists());
        assertEquals(0, countPictures());
        assertFalse(activity.isRotateDialogVisible());
    }

    @Test
    public void remoteShutterCaptureIsRefusedDuringCountdownProgressDialogAndFullStorage() {
        CameraActivity activity = CameraHost.start();
        DefaultCameraModule module = (DefaultCameraModule) activity.mCurrentModule;
        activity.setSetting("key_camera_timer", "3", true);
        activity.findViewById(R.id.shutter_button).performClick();
        // Each refusal must leave nothing behind, since only one picture exists at the end. The
        // countdown, the progress dialog and full storage each block the remote shutter.
        assertFalse(module.takePictureByRemoteShutter());
        // The back key is pressed before the next check.
        activity.doBackKey();
        module.showProgressDialog(true, 0, 6);
        assertFalse(module.takePictureByRemoteShutter());
        module.showProgressDialog(false, 0, 6);
        CameraHost.setFreeBlocks(10);
        assertFalse(module.takePictureByRemoteShutter());
        // The full-storage dialog from the failed attempt is removed and space is restored. Only
        // then is the remote shutter accepted.
        activity.removeRotateDialog();
        CameraHost.setFreeBlocks(10000);
        assertTrue(module.takePictureByRemoteShutter());
        CameraHost.idle(0);
        assertEquals(1, countPictures());
    }

    @Test
    public void withoutACameraTheActivityFinishesAndCloses() {
        ShadowCamera.clearCameraInfo();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).create();
        // With no camera info at all, create alone leaves the activity finishing.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void withoutACameraTheFinishingActivityStops() {
        ShadowCamera.clearCameraInfo();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).create().start();
        controller.stop();
        // Stopping the finishing activity leaves no current module behind.
        assertNull(controller.get().mCurrentModule);
        controller.destroy();
    }
}
