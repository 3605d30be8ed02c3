/*
 * Receives watch events as service starts from the manager and turns each start's action into one
 * call of an abstract callback; subclasses supply the callbacks, and the service keeps no state
 * between starts.
 */
package com.lge.watch.wman;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * A client's listener service that the manager starts: connection changes, property changes and
 * intents received from the watch are handed to the callbacks.
 */
public abstract class PeerListenerServiceForWman extends Service {
    private static final String TAG = PeerListenerServiceForWman.class.getSimpleName();

    public static final String ACTION_CONNECTED = "com.lge.watch.CONNECTED";
    public static final String ACTION_DISCONNECTED = "com.lge.watch.DISCONNECTED";
    public static final String ACTION_PROP_CHANGED = "com.lge.watch.PROP_CHANGED";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch, so nothing is called.
        String action = intent == null ? null : intent.getAction();
        Log.d(TAG, "onStartCommand " + action);
        if (ACTION_CONNECTED.equals(action)) {
            onConnected();
        } else if (ACTION_DISCONNECTED.equals(action)) {
            onDisconnected();
        } else if (ACTION_PROP_CHANGED.equals(action)) {
            // Missing extras give false (peer) and a null key.
            onPropertyChange(intent.getBooleanExtra("com.lge.watch.PROP_IS_LOCAL", false),
                    intent.getStringExtra("com.lge.watch.PROP_KEY"));
        } else if (action != null && !action.startsWith("com.lge.watch.WATCH_RESULT_")) {
            // the answers to the app's own sends are not messages from the watch
            Bundle message = intent.getExtras();
            // Both SUCCESS_CB_ACTION and FAIL_CALLBACK_ACTION of PeerForWman start with the
            // excluded prefix; every other non-null action lands here, and missing extras become
            // an empty Bundle.
            onReceiveMessage(message == null ? new Bundle() : message);
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveMessage(Bundle message);

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onPropertyChange(boolean isLocal, String key);
}
