/*
 * Links the phone camera to a paired watch peer and drives CameraActivity from the watch's
 * messages. On connect it activates the peer through RemoteShutterUtil and saves the app version.
 * On disconnect it clears the remote-shutter state, broadcasts the finish action, deactivates the
 * peer and stops the service. Incoming bundles carry a "remote-shutter" string: "start-activity"
 * marks the camera as remote-started and launches CameraActivity, while "finish-activity-done"
 * broadcasts finish only when the remote-shutter state is off.
 */
package com.lge.camera.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lge.camera.util.AppControlUtil;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.RemoteShutterUtil;
import com.lge.watch.r1.PeerListenerService;
import com.lge.wman.api.r1.PeerForWatchManagerClient;

import java.util.List;

public class RemoteShutterListenerService extends PeerListenerService {
    /**
     * Static, so every instance of this service shares one peer client, read under the
     * synchronized setter.
     */
    private static PeerForWatchManagerClient sPeer = null;

    @Override
    public void onConnected() {
        Log.d("CameraApp", "onConnected");
        RemoteShutterUtil.activatePeer(this);
        RemoteShutterUtil.saveAppVersion();
    }

    @Override
    public void onDisconnected() {
        Log.d("CameraApp", "onDisconnected");
        super.onDisconnected();
        // The remote-shutter flag is cleared before the finish broadcast goes out, and the service
        // stops itself only after the peer is deactivated.
        RemoteShutterUtil.setRemoteShutterState(false);
        sendFinishIntent();
        RemoteShutterUtil.deactivatePeer();
        stopSelf();
    }

    private synchronized boolean setPropertyToWatch(String key, int value) {
        boolean ret = false;
        // Returns false without setting anything when the key is null, no peer is held, or the
        // peer link is not activated.
        if (!(key == null || sPeer == null || !sPeer.Link.isActivated())) {
            sPeer.App.setLocalProperty(key, value);
            Log.d("CameraApp", "setPropertyToWatch() key = " + key + ", value = " + value);
            ret = true;
        }
        return ret;
    }

    @Override
    public void onPropertyChange(boolean changedFromLocal, String key) {
        Log.d("CameraApp", "onPropertyChange");
    }

    @Override
    public void onCreatePeerListenerService() {
        Log.d("CameraApp", "onCreatePeerListenerService");
    }

    @Override
    public void onReceiveMessage(Bundle msgBundle) {
        CamLog.d("CameraApp", "onReceiveMessage: " + msgBundle);
        String msg = msgBundle.getString("remote-shutter");
        // Bundles without a "remote-shutter" string, or with any other value, are ignored.
        if (msg != null) {
            if (msg.equals("start-activity")) {
                // The flag is set before startActivity, so it is already true when the launched
                // activity runs.
                RemoteShutterUtil.setStartedByRemoteShutter(true);
                CamLog.d("CameraApp", "starting camera app on phone");
                Intent startIntent = new Intent("com.lge.camera.remoteshutter.start", null, this, CameraActivity.class);
                // NEW_TASK | SINGLE_TOP | CLEAR_TOP
                startIntent.setFlags(872415232);
                startActivity(startIntent);
            } else if (msg.equals("finish-activity-done")) {
                // Finish is sent only if the remote-shutter state is already off.
                if (!RemoteShutterUtil.getRemoteShutterState()) {
                    CamLog.d("CameraApp", "-rec- send ACTION_FINISH_REMOTESHUTTER");
                    sendFinishIntent();
                }
            }
        }
    }

    private void sendFinishIntent() {
        Intent finishIntent = new Intent();
        finishIntent.setAction("com.lge.camera.remoteshutter.finish");
        sendBroadcast(finishIntent);
    }

    private boolean isCameraActivityOnTop() {
        ActivityManager camManager = (ActivityManager) getSystemService("activity");
        // Asks for at most one task, the top one; an empty list would make get(0) throw.
        List<ActivityManager.RunningTaskInfo> AT = camManager.getRunningTasks(1);
        ComponentName componentTopActivity = AT.get(0).topActivity;
        String topActivityName = componentTopActivity.getClassName();
        CamLog.d("CameraApp", "topActivityName = " + topActivityName);
        boolean bReturn = false;
        // Compares the full class name, ignoring case.
        if ("com.lge.camera.app.CameraActivity".equalsIgnoreCase(topActivityName)) {
            bReturn = true;
        }
        return bReturn;
    }

    private boolean isScreenLocked() {
        // Either an active screen lock or a screen that is off counts as locked.
        if (AppControlUtil.getScreenLock(this)) {
            return true;
        }
        if (!AppControlUtil.isScreenOn(this)) {
            return true;
        }
        return false;
    }
}
