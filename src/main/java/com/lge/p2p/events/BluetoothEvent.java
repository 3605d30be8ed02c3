/*
 * Bluetooth setup events posted on the EventBus; the nested types hold no logic, only the data in
 * their fields.
 */
package com.lge.p2p.events;

import java.util.Map;

public class BluetoothEvent {
    /**
     * The watches that setup found, display name to Bluetooth address.
     */
    public static class PeerCandidateFound {
        /**
         * Keyed by display name, so two watches that share one name keep only one entry.
         */
        public final Map<String, String> devices;

        public PeerCandidateFound(Map<String, String> devices) {
            this.devices = devices;
        }
    }

    public static class PollingStart {
    }

    public static class PeerSearch {
    }

    public static class PeerSearchStop {
    }

    public static class PeerSelected {
        public final String btAddress;

        public PeerSelected(String btAddress) {
            this.btAddress = btAddress;
        }
    }
}
