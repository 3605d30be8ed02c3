/*
 * Carries one property change on the EventBus: which appId/key changed and whether it happened in
 * the local store or in the peer store.
 */
package com.lge.p2p.properties;

public class PropertiesEvent {
    /**
     * propertiesKey is "appId/key".
     */
    public static class PropertyChanged {
        public final String propertiesKey;
        /**
         * True for the local store; false means the peer's store.
         */
        public final boolean isLocal;

        public PropertyChanged(String propertiesKey, boolean isLocal) {
            this.propertiesKey = propertiesKey;
            this.isLocal = isLocal;
        }

        @Override
        public String toString() {
            return "PropertyChanged{" + (isLocal ? "local/" : "peer/") + propertiesKey + "}";
        }
    }
}
