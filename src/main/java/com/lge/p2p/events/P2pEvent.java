package com.lge.p2p.events;

import android.content.Context;

public class P2pEvent {
    public static class InitialSettingComplete {
    }

    /**
     * The link's service started (on) or stopped; context is that service.
     */
    public static class StateChanged {
        public final boolean on;
        public final Context context;

        public StateChanged(boolean on, Context context) {
            this.on = on;
            this.context = context;
        }

        @Override
        public String toString() {
            return "StateChanged{on=" + on + "}";
        }
    }
}
