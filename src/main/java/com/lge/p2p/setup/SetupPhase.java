package com.lge.p2p.setup;

/**
 * The phases of pairing that the setup driver posts, in order; the failures end it.
 */
public enum SetupPhase {
    PEER_SEARCHING(false),
    PEER_CONNECTING(false),
    CONNECTION_SUCCESS(false),
    SETUP_END(false),
    BLUETOOTH_FAILURE(true),
    PEER_NOT_FOUND(true),
    CONNECTION_FAILURE(true),
    SETUP_CANCELED(true);

    private final boolean mFailure;

    SetupPhase(boolean failure) {
        mFailure = failure;
    }

    public boolean isFailure() {
        return mFailure;
    }
}
