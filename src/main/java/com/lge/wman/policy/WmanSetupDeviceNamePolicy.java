/*
 * Marks this device's Bluetooth name for setup by adding " - LGWATCH" to the end, removes the
 * marker again, and uses it to spot compatible discovered devices. A display name is built from
 * the unmarked name and the last five characters of the address.
 */
package com.lge.wman.policy;

import com.lge.p2p.transport.bluetooth.SetupDeviceNamePolicy;
import com.lge.p2p.utils.Logging;

public class WmanSetupDeviceNamePolicy implements SetupDeviceNamePolicy {
    private static final String DEVICENAME_POSTFIX = " - LGWATCH";

    @Override
    public String getSetupDeviceName(String originalDeviceName) {
        // The marker is added only once: "My Phone" becomes "My Phone - LGWATCH", and a name that
        // already ends with it is returned unchanged.
        return (isDiscoveredNameCompatible(originalDeviceName) ? originalDeviceName
                : originalDeviceName + DEVICENAME_POSTFIX);
    }

    @Override
    public String getOriginalDeviceName(String setupDeviceName) {
        if (setupDeviceName != null) {
            // Cuts at the last occurrence, so "Watch - LGWATCH" becomes "Watch"; a name without
            // the marker, or null, comes back unchanged.
            int end = setupDeviceName.lastIndexOf(DEVICENAME_POSTFIX);
            if (end != -1) {
                setupDeviceName = setupDeviceName.substring(0, end);
            }
        }
        return setupDeviceName;
    }

    @Override
    public boolean isDiscoveredNameCompatible(String discoveredDeviceName) {
        return discoveredDeviceName != null && discoveredDeviceName.endsWith(DEVICENAME_POSTFIX);
    }

    @Override
    public String getDisplayableDiscoveredName(String discoveredDeviceName, String discoveredDeviceAdddress) {

        String deviceName = discoveredDeviceName;
        String deviceAddress = discoveredDeviceAdddress;
        // Placeholders stand in for a missing name or address, so the formatting below still has
        // text to work on.
        if (discoveredDeviceName == null)
            deviceName = "NONAME";
        if (discoveredDeviceAdddress == null)
            deviceAddress = "XX:XX";

        int deviceAddressLength = deviceAddress.length();
        // For example, "Watch - LGWATCH" with address "AA:BB:CC:DD:EE:FF" gives "Watch_EE:FF".
        String displayableDiscoveredName = getOriginalDeviceName(deviceName) + "_"
                + deviceAddress.substring((deviceAddressLength - 5), deviceAddressLength);
        Logging.d("displayableDiscoveredName=" + displayableDiscoveredName);
        return displayableDiscoveredName;
    }
}
