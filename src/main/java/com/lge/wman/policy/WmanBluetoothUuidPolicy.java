/*
 * Supplies the fixed Bluetooth service UUID that the transport uses for this app.
 */
package com.lge.wman.policy;

import com.lge.p2p.transport.bluetooth.BluetoothUuidPolicy;

import java.util.UUID;

public class WmanBluetoothUuidPolicy implements BluetoothUuidPolicy {

    @Override
    public UUID getUuid() {

        return UUID.fromString("00004C60-0000-1000-8000-00805F4B4448");
    }

}
