package com.lge.protocols.protobuffer;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

/**
 * The handshake received from the peer.
 */
public class LocalHandshake {
    private final PeerIntentProtocol.Handshake mHandshake;

    public LocalHandshake(PeerIntentProtocol.Handshake handshake) {
        mHandshake = handshake;
    }

    /**
     * The peer's value for the key, or null when the peer sent none.
     */
    public String getInfo(String key) {
        for (PeerIntentProtocol.Handshake.AppInfo info : mHandshake.getAppInfoList()) {
            if (info.getKey().equals(key)) {
                return info.getValue();
            }
        }
        return null;
    }
}
