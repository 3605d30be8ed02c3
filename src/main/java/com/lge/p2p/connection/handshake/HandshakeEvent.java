package com.lge.p2p.connection.handshake;

public class HandshakeEvent {
    /**
     * The user has seen that the peer refused the handshake.
     */
    public static class RefusalNotedByUser {
    }
}
