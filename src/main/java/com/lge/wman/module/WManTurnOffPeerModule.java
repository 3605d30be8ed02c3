/*
 * When the user turns the pairing off on this device, sends a disconnect request to the peer as a
 * broadcast message posted on the default EventBus. The request carries the reset choice and marks
 * the off request as coming from the peer.
 */
package com.lge.wman.module;

import android.os.RemoteException;

import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.module.PrivateModule;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

public class WManTurnOffPeerModule extends PrivateModule {
    public void onEvent(PeerServiceEvent.QPairOffByUser event) {
        // Events that arrived from the peer are skipped, so a received off request is not sent
        // back.
        if (!event.fromPeer) {
            PeerIntent i = new PeerIntent();
            try {
                i.setAction("com.lge.wman.request_disconnect");
                i.putBooleanExtra("com.lge.wman.reset", event.doReset);
                i.putBooleanExtra("com.lge.wman.off_from_peer", true);

                EventBus.getDefault().post(
                        new FlowEvent.Send(PeerMessage.getBroadcastMessage(i, null)));

                Logging.d("post turn_off brodcast to peer");
            } catch (RemoteException e) {
                // A failure while building the intent is only printed and nothing is posted.
                e.printStackTrace();
            }
        }
    }
}
