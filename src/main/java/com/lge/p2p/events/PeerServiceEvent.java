package com.lge.p2p.events;

public class PeerServiceEvent {
    /**
     * The user turns the link on: connect to the paired watch and keep polling for it.
     */
    public static class QPairOnByUser {
    }

    /**
     * The link is turned off; doReset also forgets the paired watch, fromPeer when the watch asked.
     */
    public static class QPairOffByUser {
        public final boolean doReset;
        public final boolean fromPeer;

        public QPairOffByUser() {
            this(false);
        }

        public QPairOffByUser(boolean doReset) {
            this(doReset, false);
        }

        public QPairOffByUser(boolean doReset, boolean fromPeer) {
            this.doReset = doReset;
            this.fromPeer = fromPeer;
        }

        @Override
        public String toString() {
            return "QPairOffByUser{doReset=" + doReset + ", fromPeer=" + fromPeer + "}";
        }
    }
}
