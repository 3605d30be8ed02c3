package com.lge.watch.impl;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.watch.androidwear.PeerForAndroidWear;
import com.lge.watch.androidwear.protocols.BundleMessage;
import com.lge.watch.r1.Peer;

import java.util.List;

/**
 * The listener service which retrieves data or events from Android Wear peer devices.
 * The developer should manually create their PeerListenerService which extends this class.
 *
 * <service android:name=".PeerListenerService">
    <intent-filter>
        <action android:name="com.google.android.gms.wearable.BIND_LISTENER" />
    </intent-filter>
 * </service>
 *
 */
public abstract class PeerListenerServiceImplForOtherPlatform extends WearableListenerService {
    private static final String T = PeerListenerServiceImplForOtherPlatform.class.getSimpleName();

    /**
     * Forwards the peer connection to {@link #onConnected()}.
     *
     */
    @Override
    final public void onPeerConnected(Node peer) {
        // These overrides are final, so subclasses receive connection events only through
        // onConnected and onDisconnected.
        super.onPeerConnected(peer);
        onConnected();
    }

    /**
     * Forwards the peer disconnection to {@link #onDisconnected()}.
     *
     */
    @Override
    final public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        onDisconnected();
    }

    /**
     * Receive message from DataLayer and converts it into Bundle
     *
     */
    @Override
    final public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Log.i(T, "onMessageReceived() by service");
        // If parsing fails, the stack trace is printed and the message is not passed to the subclass.
        Bundle message = new Bundle();
        try {
            BundleMessage.fromByteArray(message, messageEvent.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return;
        }
        onReceiveMessage(message);
    }

    /**
     * If Watch-Library can't handle DataEvent(not running) just put event
     * into dataEventQueue to handle later.
     *
     * @param dataEventbuffer The buffer contains the list of data events that occurred.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEventbuffer) {
        Log.i(T,"onDataChanged() by service");
        // Events are queued only while the library is not activated. Otherwise they are not
        // handled here.
        if(!Peer.Link.isActivated()){
            Log.i(T,"add DataEvent in queue");
            // Freezing copies the events so they stay usable after the buffer is released when
            // this method returns.
            List<DataEvent> events = FreezableUtils.freezeIterable(dataEventbuffer);
            for(DataEvent event : events) {

                //call the method of PeerForAndroidWear directly
                PeerForAndroidWear.enqueueDataEvent(event);
            }
        }
    }

    abstract protected void onConnected();
    abstract protected void onDisconnected();
    abstract protected void onReceiveMessage(Bundle message);
    abstract protected void onPropertyChange(boolean isLocal, String key);

}
