/*
 * Links the camera to a watch-side peer app and sends it Bundle messages. activatePeer starts
 * activation, and its onActivated callback registers the message listener and releases
 * sLatchForActivation. sendMessage works on a new thread. That thread waits up to 1000 ms for
 * activation, sends, and then waits up to 1000 ms for onSendSuccess to release
 * sLatchForSendMessage. Two static flags, set and read by callers, record whether the camera was
 * started by remote shutter and whether remote shutter is enabled.
 */
package com.lge.camera.util;

import android.content.Context;
import android.os.Bundle;

import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RemoteShutterUtil {

    /**
     * Identifier of the watch-side app that the link is activated for.
     */
    public static String PEER_APP_ID = "com.lge.app.remoteshutter";

    private static PeerForWatchManagerClient sPeer;
    /**
     * A CountDownLatch cannot be reset, so after the first successful activation every later await
     * returns at once.
     */
    private static final CountDownLatch sLatchForActivation = new CountDownLatch(1);
    /**
     * Released by the first onSendSuccess only; after that, later sends no longer wait for their
     * own confirmation.
     */
    private static final CountDownLatch sLatchForSendMessage = new CountDownLatch(1);
    private static boolean sStartedByRemoteShutter = false;
    private static boolean sIsRemoteShutterEnabled = false;

    public static void activatePeer(Context ctx) {
        // sPeer is only set when this call returns, so onActivated checks it for null before using
        // it.
        sPeer = Watch.Link.activateForWebOs(
                ctx,
                PEER_APP_ID,
                new PeerLink.ActivationListener() {

                    @Override
                    public void onActivated() {
                        CamLog.d("CameraApp", "onActivated()");
                        if (sPeer != null) {
                            sPeer.App.addMessageListener(sMessageListener);
                            sLatchForActivation.countDown();
                        } else {
                            CamLog.d("CameraApp", "mPeer is null");
                        }
                    }

                    @Override
                    public void onActivationFailed() {
                        CamLog.d("CameraApp", "onActivationFailed()");
                    }

                    @Override
                    public void onDeactivated() {
                        CamLog.d("CameraApp", "onDeactivated()");
                    }
                });
    }

    public static void deactivatePeer() {
        CamLog.d("CameraApp", "mPeer.Link.deactivate()");
        if (sPeer != null) {
            // Undoes the listener registration made in onActivated.
            sPeer.App.removeMessageListener(sMessageListener);
            sPeer.Link.deactivate();
        } else {
            CamLog.d("CameraApp", "mPeer is null");
        }
    }

    public static void sendFinishRemoteShutterMessage(Context ctx) {

        CamLog.d("CameraApp", "sendFinishRemoteShutterMessage");
        Bundle message = new Bundle();
        message.putString("remote-shutter", "finish-activity");
        sendMessage(ctx, message);
    }

    public static void sendErrorMessage(Context ctx, int errCode) {
        CamLog.d("CameraApp", "sendErrorMessage errCode = " + errCode);
        Bundle message = new Bundle();
        message.putInt("remote-shutter-error", errCode);
        sendMessage(ctx, message);
    }

    /**
     * Returns at once and starts one thread per call. The results of both awaits are ignored, so
     * after a 1000 ms timeout the message is still sent. If sPeer is null, it is dropped with a
     * log.
     */
    public static void sendMessage(Context ctx, final Bundle message) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sLatchForActivation.await(1000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CamLog.d("CameraApp", "sendMessage message: " + message);
                if (sPeer != null) {
                    sPeer.App.sendMessage(message);
                } else {
                    CamLog.d("CameraApp", "mPeer is null");
                }
                try {
                    // Nothing runs after this wait, so it only keeps the thread alive until the
                    // send is confirmed or 1000 ms pass.
                    sLatchForSendMessage.await(1000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    public static void saveAppVersion() {
        if (sPeer != null) {
            int versionCode = 10301600;
            // The value is written and then read back with default 0 only to log what was stored.
            sPeer.App.setLocalProperty("version-code", versionCode);
            int saveVersion = sPeer.App.getLocalProperty("version-code", 0);
            CamLog.d("CameraApp", "getLocalProperty version-code: " + saveVersion);
        } else {
            CamLog.d("CameraApp", "mPeer is null");
        }
    }

    /**
     * Registered in onActivated; its success callback releases the thread waiting in sendMessage.
     */
    private static final PeerApp.MessageListener sMessageListener = new PeerApp.MessageListener() {

        @Override
        public void onSendSuccess(Bundle message) {
            CamLog.d("CameraApp", "onSendSuccess()");
            super.onSendSuccess(message);
            sLatchForSendMessage.countDown();
        }
    };

    public static void setStartedByRemoteShutter(boolean bool) {
        sStartedByRemoteShutter = bool;
    }

    public static boolean isStartedByRemoteShutter() {
        return sStartedByRemoteShutter;
    }

    public static boolean getRemoteShutterState() {
        return sIsRemoteShutterEnabled;
    }

    public static void setRemoteShutterState(boolean remoteShutterState) {
        sIsRemoteShutterEnabled = remoteShutterState;
    }
}
