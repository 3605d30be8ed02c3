/*
 * Turns two broadcast actions into event-bus posts. A connect request posts QPairOnByUser and a
 * disconnect request posts QPairOffByUser on the default EventBus, and subscribers there act on
 * them.
 */
package com.lge.wman.ui.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

public class RemoteConnectReceiver extends BroadcastReceiver {
    public static final String ACTION_REQUEST_CONNECT = "com.lge.wman.request_connect";
    public static final String ACTION_REQUEST_DISCONNECT = "com.lge.wman.request_disconnect";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        Logging.i( "onReceive() : action = " + action );

        // Any other action, including a null one, fails both string comparisons and only gets
        // logged.
        if ( ACTION_REQUEST_CONNECT.equals( action ) ) {
            Logging.i("try to connect");
            EventBus.getDefault().post(new PeerServiceEvent.QPairOnByUser());
        } else if ( ACTION_REQUEST_DISCONNECT.equals( action ) ) {
            Logging.i("try to disconnect");
            EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser());
        }
    }
}
