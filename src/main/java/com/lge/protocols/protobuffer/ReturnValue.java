package com.lge.protocols.protobuffer;

/**
 * The outcome of checking the peer's handshake: anything but OK refuses the link.
 */
public enum ReturnValue {
    OK, UPGRADE
}
