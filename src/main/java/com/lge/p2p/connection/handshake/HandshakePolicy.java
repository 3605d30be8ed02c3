/*
 * A rule for a new link's handshake; Handshake runs each such policy that the application gives,
 * in the order given.
 */
package com.lge.p2p.connection.handshake;

import android.content.Context;

import com.lge.p2p.module.IPolicy;
import com.lge.protocols.protobuffer.LocalHandshake;
import com.lge.protocols.protobuffer.PeerHandshake;
import com.lge.protocols.protobuffer.ReturnValue;

public abstract class HandshakePolicy implements IPolicy {
    /**
     * Answers the handshake that the next policy builds on.
     */
    protected abstract PeerHandshake buildMyHandshake(Context context, PeerHandshake currentHandshake);

    /**
     * Any answer but OK stops the check and refuses the link.
     */
    protected abstract ReturnValue checkPeerHandshake(Context context, LocalHandshake peerHandshake);
}
