package com.lge.p2p.connection;

public interface IConnection {
    boolean isConnected();

    /**
     * Whether the link is on and waits for the watch to come back.
     */
    boolean isPolling();
}
