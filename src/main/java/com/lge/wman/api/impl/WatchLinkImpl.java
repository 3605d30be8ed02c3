/*
 * Builds a PeerForWman for the caller's context and partner application id, passes it through
 * PeerInterfaceDuplicator.getPeerInterface, activates the resulting interface with the listener,
 * then wraps it in a PeerForWatchManagerClient for the caller.
 */
package com.lge.wman.api.impl;

import android.content.Context;

import com.lge.watch.impl.PeerInterface;
import com.lge.watch.impl.PeerInterfaceDuplicator;
import com.lge.watch.r1.PeerLink;
import com.lge.watch.wman.PeerForWman;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.WatchLink;

public class WatchLinkImpl implements WatchLink {

    @Override
    public PeerForWatchManagerClient activateForWebOs(Context context, String partnerApplicationId,
            PeerLink.ActivationListener listener) {
        PeerInterface peerInterface = PeerInterfaceDuplicator
                .getPeerInterface(new PeerForWman(context, partnerApplicationId));
        peerInterface.activate(context, listener);
        return new PeerForWatchManagerClient(peerInterface);
    }

}
