package com.lge.p2p.events;

public class ConnectionEvent {
    public static class Connected {
    }

    public static class Disconnected {
    }

    public static class ConnectionFailed {
    }

    /**
     * Whether the peer can be reached; posted sticky, so the last one can always be read.
     */
    public static class AvailabilityChanged {
        public final boolean available;
        public final boolean wasAvailable;

        public AvailabilityChanged(boolean available, boolean wasAvailable) {
            this.available = available;
            this.wasAvailable = wasAvailable;
        }
    }
}
