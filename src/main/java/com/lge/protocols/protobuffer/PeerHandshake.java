package com.lge.protocols.protobuffer;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

/**
 * The handshake that this side sends: app infos that the peer checks.
 */
public class PeerHandshake {
    private final PeerIntentProtocol.Handshake.Builder mBuilder = PeerIntentProtocol.Handshake.newBuilder();

    public void addAppInfo(String key, String value) {
        mBuilder.addAppInfo(PeerIntentProtocol.Handshake.AppInfo.newBuilder().setKey(key).setValue(value));
    }

    public PeerIntentProtocol.Handshake build() {
        return mBuilder.build();
    }
}
