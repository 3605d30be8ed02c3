package com.lge.p2p.connection.handshake;

import android.content.Context;

import com.lge.p2p.module.Policies;
import com.lge.protocols.protobuffer.LocalHandshake;
import com.lge.protocols.protobuffer.PeerHandshake;
import com.lge.protocols.protobuffer.ReturnValue;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

/**
 * The handshake of a new link: each HandshakePolicy adds to what this side sends, and each checks
 * what the peer sent; the first answer that is not OK refuses the link.
 */
public final class Handshake {
    private Handshake() {
    }

    public static PeerIntentProtocol.Handshake build(Context context) {
        PeerHandshake handshake = new PeerHandshake();
        for (HandshakePolicy policy : Policies.getPolicies(context, HandshakePolicy.class)) {
            handshake = policy.buildMyHandshake(context, handshake);
        }
        return handshake.build();
    }

    public static ReturnValue check(Context context, PeerIntentProtocol.Handshake peerHandshake) {
        LocalHandshake handshake = new LocalHandshake(peerHandshake);
        for (HandshakePolicy policy : Policies.getPolicies(context, HandshakePolicy.class)) {
            ReturnValue result = policy.checkPeerHandshake(context, handshake);
            if (result != ReturnValue.OK) {
                return result;
            }
        }
        return ReturnValue.OK;
    }
}
