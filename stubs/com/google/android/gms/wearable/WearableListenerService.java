// Stand-in for Google Play services' WearableListenerService (play-services-wearable): while it is
// created, it hears this device's node like a listener of the data layer.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class WearableListenerService extends Service
        implements DataApi.DataListener, MessageApi.MessageListener, NodeApi.NodeListener {
    private GoogleApiClient mClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        Wearable.DataApi.addListener(mClient, this);
        Wearable.MessageApi.addListener(mClient, this);
        Wearable.NodeApi.addListener(mClient, this);
        mClient.connect();
    }

    @Override
    public void onDestroy() {
        mClient.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onPeerConnected(Node peer) {
    }

    @Override
    public void onPeerDisconnected(Node peer) {
    }
}
