/*
 * Drives the remote-shutter feature through the app's link. Each case sends watch messages with
 * fromWatch and then checks the camera activity and the replies the watch received.
 * CameraHost.install runs before every case, so each one starts with two cameras, mounted storage
 * and bound services. The Camera shadow takes a red-and-blue JPEG at the picture size and focuses
 * at once. NATIVE graphics mode lets Bitmap compress and decode work on real pixels, which the
 * colour and size checks need. String replies are read with the inherited received and extra, and
 * int extras such as counts and error codes with ints.
 */
package com.lge.camera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.lge.camera.util.RemoteShutterUtil;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.wmanClients.WatchClientTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The watch's remote shutter: the watch's messages reach the camera through the app's link, as
 * the watch sends them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraHost.PictureCamera.class)
public class RemoteShutterTest extends WatchClientTestCase {
    /**
     * The extra name used both in the "remote-shutter=..." words sent from the watch and when
     * looking up the replies.
     */
    private static final String KEY = "remote-shutter";

    @Before
    public void cameras() {
        // Runs before each case, so the held-elsewhere flag is cleared and the cameras, storage,
        // media provider and service bindings are registered afresh.
        CameraHost.install();
    }

    /**
     * The three fixed words come first and the extras keep their order after them. For example,
     * ("remote-shutter=start-capture", "remote-shutter-count:int=3") becomes a five-word host
     * command.
     */
    private void fromWatch(String... extras) {
        List<String> words = new ArrayList<>(Arrays.asList("watch", "message", RemoteShutterUtil.PEER_APP_ID));
        words.addAll(Arrays.asList(extras));
        host.command(words);
    }

    /** The watch starts the camera, which shows its first preview frame. */
    private CameraActivity startFromWatch() {
        fromWatch("remote-shutter=start-activity");
        // A preview frame is delivered before the top activity is read, so the camera has shown
        // its first frame. The cast throws ClassCastException if some other activity is on top.
        run("camera", "frame");
        return (CameraActivity) host.top();
    }

    /** The values of the int extra in the messages that the watch received, oldest first. */
    private List<Object> ints(String key) {
        // Walks every received message, oldest first, and every int entry in each. A key repeated
        // across messages, like a countdown, gives one run of values per message, and all values
        // of a matching entry are appended.
        List<Object> values = new ArrayList<>();
        for (PeerIntent intent : watch.getReceived()) {
            for (PeerIntent.IntEntry entry : intent.getIntExtrasList()) {
                if (entry.getName().equals(key)) {
                    values.addAll(entry.getValueList());
                }
            }
        }
        return values;
    }

    private static Bitmap decode(byte[] data) {
        // BitmapFactory returns null for bytes it cannot decode, so a bad image fails as a
        // NullPointerException in the size checks that follow.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void watchStartsTheCameraAndGetsPreviewFramesUntilItStopsThem() {
        CameraActivity camera = startFromWatch();
        assertEquals(1, received(KEY, "start-activity-done").size());

        fromWatch("remote-shutter=start-preview");
        CameraHost.frame(camera);
        assertTrue(host.settleUntil(() -> received(KEY, "preview-image").size() == 1));
        // The image travels as a Base64 string in the image_data extra; flag 0 is Base64.DEFAULT.
        Bitmap frame = decode(Base64.decode((String) extra(received(KEY, "preview-image").get(0), "image_data"), 0));
        assertTrue(frame.getWidth() <= 320 && frame.getHeight() <= 320);
        // The frames are NV21 filled with 128 in both luma and chroma, so the decoded centre pixel
        // should be mid grey, with green above 100.
        assertTrue(Color.green(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)) > 100);

        fromWatch("remote-shutter=stop-preview");
        // Many frames are sent rather than one, so a stop that only delayed sending would still
        // show up as a second preview image.
        for (int i = 0; i < 30; i++) {
            CameraHost.frame(camera);
        }
        host.settle();
        assertEquals(1, received(KEY, "preview-image").size());
    }

    @Test
    public void watchCapturesAtOnceAndGetsThePostview() {
        startFromWatch();
        fromWatch("remote-shutter=start-capture");

        // This is checked before any settling, so capture_complete must already have been sent by
        // the time start-capture has been handled.
        assertEquals(1, received(KEY, "capture_complete").size());
        assertTrue(host.settleUntil(() -> received(KEY, "capture-image").size() == 1));
        assertEquals(1, CameraActivityTest.countPictures());
        String sent = (String) extra(received(KEY, "capture-image").get(0), "com.lge.watch.KEY_FILE_URI");
        Bitmap postview = decode(watch.getFile("download:///" + Uri.parse(sent).getLastPathSegment()));
        assertTrue(postview.getWidth() <= 320 && postview.getHeight() <= 320);
    }

    @Test
    public void watchCountdownSendsEachCountThenCaptures() {
        startFromWatch();
        fromWatch("remote-shutter=start-capture", "remote-shutter-count:int=3");
        host.waitFor(3);

        // A count of 3 must reach the watch as 3, 2 and 1 in that order, followed by exactly one
        // picture.
        assertEquals(Arrays.asList(3, 2, 1), ints("remote-shutter-count"));
        assertEquals(1, CameraActivityTest.countPictures());
        assertEquals(1, received(KEY, "capture_complete").size());
    }

    @Test
    public void countdownStopsFromEitherSide() {
        CameraActivity camera = startFromWatch();
        fromWatch("remote-shutter=start-capture", "remote-shutter-count:int=10");
        fromWatch("remote-shutter=stop-capture");
        host.waitFor(10);
        assertEquals(0, CameraActivityTest.countPictures());

        fromWatch("remote-shutter=start-capture", "remote-shutter-count:int=10");
        // Read before the back press, so only the stop-capture that the phone sends is counted.
        int stops = received(KEY, "stop-capture").size();
        run("back");
        host.waitFor(10);
        assertEquals(stops + 1, received(KEY, "stop-capture").size());
        assertEquals(0, CameraActivityTest.countPictures());
        // Back during a countdown cancels the countdown; the camera must stay open.
        assertFalse(camera.isFinishing());
    }

    @Test
    public void watchFinishesTheCameraAndHearsItDone() {
        CameraActivity camera = startFromWatch();
        fromWatch("remote-shutter=finish-activity");

        assertNotSame(camera, host.top());
        assertEquals(1, received(KEY, "finish-activity-done").size());
        // The watch asked to finish, so the phone must not send finish-activity back to it.
        assertEquals(0, received(KEY, "finish-activity").size());
    }

    @Test
    public void phoneLeavingTheCameraAsksTheWatchToFinishAndItsAnswerClosesTheCamera() {
        CameraActivity camera = startFromWatch();
        host.home();
        assertEquals(1, received(KEY, "finish-activity").size());

        fromWatch("remote-shutter=finish-activity-done");
        assertNotSame(camera, host.top());
        // Still one finish-activity: the watch's answer closes the camera without the phone asking
        // again.
        assertEquals(1, received(KEY, "finish-activity").size());
    }

    @Test
    public void losingTheWatchClosesTheCamera() {
        CameraActivity camera = startFromWatch();
        run("watch", "disconnect");

        assertNotSame(camera, host.top());
    }

    @Test
    public void watchHearsAnErrorWhenTheCameraIsHeldElsewhere() {
        run("camera", "held");
        fromWatch("remote-shutter=start-activity");
        fromWatch("remote-shutter=start-capture");

        // With the cameras held by another app, starting and capturing must give the watch exactly
        // one error value, 4, and save no picture.
        assertEquals(Arrays.asList(4), ints("remote-shutter-error"));
        assertEquals(0, CameraActivityTest.countPictures());
    }
}
