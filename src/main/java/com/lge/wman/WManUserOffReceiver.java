/*
 * Receives a broadcast and, only for the disconnect-request action, reads two boolean extras and
 * posts a QPairOffByUser event on the default EventBus carrying them. Any other action is ignored,
 * and missing extras default to false, so a bare request means no reset and not from the peer.
 */
package com.lge.wman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

public class WManUserOffReceiver extends BroadcastReceiver {

    public static final String T = WManUserOffReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.lge.wman.request_disconnect".equals(intent.getAction())) {
            Logging.d("turn off - stop PeerServiceR1");
            boolean doFactoryReset = intent.getBooleanExtra("com.lge.wman.reset", false);
            boolean fromPeer = intent.getBooleanExtra("com.lge.wman.off_from_peer", false);
            // The receiver does no work itself beyond this post; whatever subscribes to
            // QPairOffByUser on the default bus does the actual turning off.
            EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser(doFactoryReset, fromPeer));
        }
    }

}
