package com.lge.p2p.transport.bluetooth;

import com.lge.p2p.module.IPolicy;

import java.util.UUID;

public interface BluetoothUuidPolicy extends IPolicy {
    /**
     * The RFCOMM service UUID of the link.
     */
    UUID getUuid();
}
