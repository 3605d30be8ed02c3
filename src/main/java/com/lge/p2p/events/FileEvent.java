/*
 * Event that names, by its request id, the file request to cancel.
 */
package com.lge.p2p.events;

public class FileEvent {
    public static class Cancel {
        public final int reqId;

        public Cancel(int reqId) {
            this.reqId = reqId;
        }

        @Override
        public String toString() {
            return "Cancel{reqId=" + reqId + "}";
        }
    }
}
