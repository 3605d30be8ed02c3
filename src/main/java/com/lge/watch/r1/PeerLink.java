/*
 * Controls the link's lifecycle: activate takes a Context and reports the outcome through an
 * ActivationListener. Separately, listeners can be added and removed to hear connect and
 * disconnect events.
 */
package com.lge.watch.r1;

import android.content.Context;

public interface PeerLink {
    public boolean isActivated();
    public boolean isConnected();
    public void activate(Context context, ActivationListener activationListener);
    public void deactivate();
    public void addConnectionChangeListener(ConnectionChangeListener listener);
    public void removeConnectionChangeListener(ConnectionChangeListener listener);

    public interface ActivationListener {
        void onActivated();
        void onDeactivated();
        void onActivationFailed();
    }

    public interface ConnectionChangeListener {
        void onConnected();
        void onDisconnected();
    }
}
