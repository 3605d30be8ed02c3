package com.lge.p2p.flow;

import com.lge.protocols.protobuffer.PeerMessage;

public class FlowEvent {
    /**
     * Sends the message to the peer.
     */
    public static class Send {
        public final PeerMessage message;

        public Send(PeerMessage message) {
            this.message = message;
        }
    }
}
