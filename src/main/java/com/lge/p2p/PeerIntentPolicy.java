/*
 * Hooks that rewrite an outgoing PeerIntent for the sending package and an incoming LocalIntent
 * after arrival, and that say beforehand whether an incoming intent surely will or will not
 * resolve.
 */
package com.lge.p2p;

import android.content.Context;

import com.lge.p2p.module.IPolicy;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.PeerIntent;

public interface PeerIntentPolicy extends IPolicy {
    PeerIntent processBeforeSending(PeerIntent intent, Context context, String packageName);

    LocalIntent processAfterReceiving(Context context, LocalIntent intent);

    boolean isSureToBeResolved(LocalIntent intent);

    boolean isSureToBeNotResolved(LocalIntent intent);
}
