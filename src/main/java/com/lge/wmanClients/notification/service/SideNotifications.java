/*
 * Process-wide, synchronized store of notifications that arrived through the side channel, keyed
 * by notification id and package name. The put, get, remove and isSideOnlyNotification methods
 * each build a throwaway SideKey to address one entry.
 */
package com.lge.wmanClients.notification.service;

import android.app.Notification;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SideNotifications {
    /**
     * packageName must be non-null, since equals and hashCode both dereference it.
     */
    static class SideKey {
        int notificationId;
        String packageName;

        SideKey(int id, String pkg) {
            this.notificationId = id;
            this.packageName = pkg;
        }

        public boolean equals(Object o) {
            if (o instanceof SideKey) {
                SideKey sk = (SideKey) o;
                if (notificationId == sk.notificationId && packageName.equals(sk.packageName))
                    return true;
            }
            return false;
        }

        /**
         * Hashing only the package puts all of one package's ids in the same bucket, and removeAll
         * matches keys by comparing these hash codes. Equality still requires both the id and the
         * package to match.
         */
        public int hashCode() {
            return packageName.hashCode();
        }
    }

    /**
     * Static, so it is shared by SideNotificationService and NotificationService in the same
     * process; every access goes through the synchronized methods below.
     */
    private static HashMap<SideKey, Notification> sSideNotifications = new HashMap<SideKey, Notification>();

    public static synchronized void put(int id, String pkg, Notification n) {
        sSideNotifications.put(new SideKey(id, pkg), n);
    }

    public static synchronized Notification get(int id, String pkg) {
        return sSideNotifications.get(new SideKey(id, pkg));
    }

    public static synchronized void remove(int id, String pkg) {
        SideKey sk = new SideKey(id, pkg);
        if (sSideNotifications.containsKey(sk))
            sSideNotifications.remove(sk);
    }

    public static synchronized void removeAll(String pkg) {
        Set<SideKey> set = sSideNotifications.keySet();
        // remove through the iterator to avoid ConcurrentModificationException
        Iterator<SideKey> it = set.iterator();
        while (it.hasNext()) {
            SideKey sk = it.next();
            if (sk.hashCode() == pkg.hashCode())
                it.remove();
        }
    }

    public static synchronized boolean isSideOnlyNotification(int id, String pkg) {
        SideKey sk = new SideKey(id, pkg);
        return sSideNotifications.containsKey(sk);
    }
}
