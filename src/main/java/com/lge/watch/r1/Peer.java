/*
 * Publishes one shared object, built once when the interface is initialized, under two typed
 * views, plus a factory for notification handling.
 */
package com.lge.watch.r1;

import android.app.Notification;
import android.content.Context;

import com.lge.watch.impl.PeerInterfaceFactory;
import com.lge.watch.impl.PeerNotificationManager;

public interface Peer {

    public static final PeerLink Link = PeerInterfaceFactory.create();
    /**
     * Same instance as Link, cast; if that object does not implement PeerApp, initializing Peer
     * throws ClassCastException.
     */
    public static final PeerApp App = (PeerApp) Link;

    public static abstract class NotificationManager {
        /**
         * Builds a new PeerNotificationManager on each call; nothing is cached.
         */
        public static NotificationManager from(Context context) {
            return new PeerNotificationManager(context);
        }
        public abstract void cancel(int notificationId);
        public abstract void cancel(String tag, int notificationId);
        public abstract void cancelAll();
        public abstract void notify(int notificationId, Notification notification);
        public abstract void notify(String tag, int notificationId, Notification notification);
    }
}
