/*
 * Adapts one PeerInterface object to the Peer type by exposing it through both the Link and App
 * fields, so both refer to the same instance.
 */
package com.lge.wman.api.r1;

import com.lge.watch.impl.PeerInterface;
import com.lge.watch.r1.Peer;
import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;

public class PeerForWatchManagerClient implements Peer {
    public final PeerLink Link;

    public final PeerApp App;

    public PeerForWatchManagerClient(PeerInterface peerInterface) {
        this.Link = peerInterface;
        this.App = peerInterface;
    }
}
