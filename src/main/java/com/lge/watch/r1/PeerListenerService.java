/*
 * Fixes the lifecycle order for subclasses, which hook in through the ...PeerListenerService
 * methods because the Android callbacks here are final.
 */
package com.lge.watch.r1;

import android.content.Intent;
import android.os.Bundle;

import com.lge.watch.wman.PeerListenerServiceForWman;

public abstract class PeerListenerService extends PeerListenerServiceForWman {

    @Override
    public final void onCreate() {
        super.onCreate();
        onCreatePeerListenerService();
    }

    @Override
    public final void onDestroy() {
        // Teardown mirrors creation: the hook runs before the parent's onDestroy.
        onDestroyPeerListenerService();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        onStartCommandPeerListenerService(intent, flags, startId);
        // The parent's return value is passed through unchanged, so a subclass hook cannot choose
        // the restart mode.
        return result;
    }

    public void onCreatePeerListenerService() {
    }

    public void onDestroyPeerListenerService() {
    }

    public void onStartCommandPeerListenerService(Intent intent, int flags, int startId) {
    }

    /**
     * Empty defaults let a subclass override only the peer callbacks it needs.
     */
    @Override
    public void onReceiveMessage(Bundle message) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onPropertyChange(boolean isLocal, String key) {
    }
}
