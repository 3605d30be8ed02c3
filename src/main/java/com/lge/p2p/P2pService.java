package com.lge.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lge.p2p.events.P2pEvent;

import de.greenrobot.event.EventBus;

/**
 * Runs while the link is on, so that the app's process stays and its state can be shown in the
 * foreground; it tells the app through P2pEvent.StateChanged.
 */
public class P2pService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().post(new P2pEvent.StateChanged(true, this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().post(new P2pEvent.StateChanged(false, this));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
