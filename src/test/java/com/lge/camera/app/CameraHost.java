package com.lge.camera.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.lge.camera.file.MediaSaveService;
import com.lge.p2p.PeerContextService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubs.media.MediaProvider;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * The phone the camera tests run on: a rear and a front camera on Robolectric's camera shadow,
 * mounted storage with room, the media provider stand-in, the save service and the watch
 * manager's service bound the way the system binds them, and the app signed, as the system's
 * package manager reports every app. The camera takes its pictures at the picture size set, red on the
 * left and blue on the right, and focuses at once.
 */
public final class CameraHost {
    private CameraHost() {
    }

    /**
     * The camera shadow with sizes, flash and focus modes, and a picture to take.
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /** another app holds the cameras: the camera service refuses to open one */
        public static boolean sHeldElsewhere;

        @RealObject
        private Camera mReal;

        @Implementation
        protected static Camera open(int cameraId) {
            if (sHeldElsewhere) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters params = super.getParameters();
            if (params.get("host-sizes") == null) {
                params.set("host-sizes", "set");
                params.set("picture-size-values", "1600x1200,1280x720,640x480");
                params.set("preview-size-values", "1280x720,640x480");
                params.set("focus-mode-values", "auto,continuous-picture");
                if ((int) ReflectionHelpers.getField(this, "id") == 0) {
                    params.set("flash-mode-values", "off,on,auto");
                    params.set("flash-mode", "off");
                } else {
                    params.remove("flash-mode-values");
                    params.remove("flash-mode");
                }
            }
            return params;
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            callback.onAutoFocus(true, mReal);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                Camera.Size size = getParameters().getPictureSize();
                jpeg.onPictureTaken(makePicture(size.width, size.height), mReal);
            }
        }
    }

    private static byte[] makePicture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] row = new int[width];
        java.util.Arrays.fill(row, 0, width / 2, Color.RED);
        java.util.Arrays.fill(row, width / 2, width, Color.BLUE);
        for (int y = 0; y < height; y++) {
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public static void install() {
        PictureCamera.sHeldElsewhere = false;
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        rear.orientation = 90;
        ShadowCamera.addCameraInfo(0, rear);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeBlocks(10000);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1})};
        Intent save = new Intent(app, MediaSaveService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(save, save.getComponent(),
                Robolectric.setupService(MediaSaveService.class).onBind(save));
        Intent watch = new Intent("com.lge.wman.api.r1.WmanService").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(watch, new ComponentName(app, PeerContextService.class),
                Robolectric.setupService(PeerContextService.class).onBind(watch));
    }

    /**
     * Free space in 4 KiB blocks.
     */
    public static void setFreeBlocks(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, blocks, blocks);
    }

    /**
     * Starts the camera and makes the preview texture available, as the window compositor does.
     */
    static CameraActivity start() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        activity.getTextureView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        idle(200);
        return activity;
    }

    /**
     * The camera's next preview frame (NV21, mid grey) reaches the app; before the first, the
     * window compositor makes the preview texture available.
     */
    public static void frame(CameraActivity activity) {
        if (activity.mTextureState == 0) {
            activity.getTextureView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
            idle(200);
        }
        Camera camera = activity.mCurrentModule.getCameraDevice().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /**
     * Runs the main thread for millis of clock, then lets the save thread finish its work and
     * the main thread take the results.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
