package com.lge.p2p.transport.bluetooth;

import com.lge.p2p.module.IPolicy;

public interface SetupDeviceNamePolicy extends IPolicy {
    String getSetupDeviceName(String originalDeviceName);

    String getOriginalDeviceName(String setupDeviceName);

    /**
     * Whether a device found by discovery is a watch that setup may offer.
     */
    boolean isDiscoveredNameCompatible(String discoveredDeviceName);

    String getDisplayableDiscoveredName(String discoveredDeviceName, String discoveredDeviceAddress);
}
