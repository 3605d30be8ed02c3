/*
 * Posts and cancels notifications through the support-library notification manager and mirrors
 * each change to a side-notification service reached by binding. Every public method is
 * synchronized and acts only when both the context and the manager are set. It first updates the
 * local notification, then binds a SideServiceConnection that carries the command. That connection
 * makes the remote call once the binder arrives, then unbinds, so each forwarded notify or cancel
 * uses one short-lived binding.
 */
package com.lge.watch.impl;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.lge.watch.ISideNotification;
import com.lge.watch.r1.Peer;

public class PeerNotificationManager extends Peer.NotificationManager {

    private static final String SIDE_ACTION = "com.lge.wmanClients.notification.SideNotificationService";
    private static final String TAG = "PeerNotificationManager";

    /**
     * Sentinel id that cancelAll passes down; the cancel-side SideServiceConnection constructor
     * maps exactly this value to the cancelAll command and any other id to cancel.
     */
    private static final int CANCEL_ALL = -124;

    Context mContext;

    private NotificationManagerCompat mNotificationManager;

    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected; every
     * SideServiceConnection of this manager writes the same field.
     */
    ISideNotification iSideNotification;

    public PeerNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * True only when both context and manager are non-null; otherwise the public methods return
     * without doing anything.
     */
    private boolean isInitiated() {
        return !(mNotificationManager == null || mContext == null);
    }

    @Override
    public synchronized void notify(int id, Notification notification) {
        if (isInitiated()) {
            mNotificationManager.notify(id, notification);
            // A null tag is passed so the side service gets the same id-only form as the local
            // call.
            notifyToSideOnly(null, id , notification);
        }
    }

    @Override
    public synchronized void notify(String tag, int id, Notification notification) {
        if (isInitiated()) {
            mNotificationManager.notify(tag, id, notification);
            notifyToSideOnly(tag, id , notification);
        }
    }

    @Override
    public synchronized void cancel(int id) {
        if (isInitiated()) {
            mNotificationManager.cancel(id);
            cancelToSideOnly(null, id);
        }
    }

    @Override
    public synchronized void cancel(String tag, int id) {
        if (isInitiated()) {
            mNotificationManager.cancel(tag, id);
            cancelToSideOnly(tag, id);
        }
    }

    @Override
    public synchronized void cancelAll() {
        if (isInitiated()) {
            mNotificationManager.cancelAll();
            cancelToSideOnly(null, CANCEL_ALL);
        }
    }

    /**
     * Forwards only notifications whose extras carry a true useSideChannel flag; with no extras or
     * no flag, the notification stays local.
     */
    private void notifyToSideOnly(final String tag, final int id,
                                  final Notification notification) {
        Bundle data = NotificationCompat.getExtras(notification);
        boolean isSideOnly = false;

        if (data != null) {
            isSideOnly = data.getBoolean("android.support.useSideChannel", false);
        }

        if (isSideOnly) {
            Log.i(TAG, "startService :: notifyToSideOnly");
            Intent i1 = new Intent(SIDE_ACTION);
            i1.setPackage("com.lge.wman");
            // Each request gets its own connection object holding tag, id and notification, so
            // overlapping calls keep their own arguments.
            mContext.bindService(i1, new SideServiceConnection(tag, id, notification),
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unlike notifyToSideOnly, binds on every cancel without checking any side-channel flag.
     */
    private void cancelToSideOnly(String tag, int id) {
        Log.i(TAG, "startService :: cancelToSideOnly");
        Intent i1 = new Intent(SIDE_ACTION);

        i1.setPackage("com.lge.wman");
        mContext.bindService(i1, new SideServiceConnection(tag, id),
                Context.BIND_AUTO_CREATE);
    }

    public class SideServiceConnection implements ServiceConnection {
        private Notification mNotification;
        private int id;
        private String tag;
        private String command;

        public SideServiceConnection(String tag, int id, Notification notification) {
            Log.i(TAG, "SideServiceConnection");
            this.command = "notify";
            this.id = id;
            this.tag = tag;
            this.mNotification = notification;
        }

        /**
         * Cancel form: mNotification stays null, and only the notify command reads it.
         */
        public SideServiceConnection(String tag, int id) {
            Log.i(TAG, "SideServiceConnection");

            if (id == CANCEL_ALL) {
                command = "cancelAll";
            } else {
                command = "cancel";
            }
            this.id = id;
            this.tag = tag;
        }

        @Override
        public synchronized void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "SideServiceConnection onServiceConnected");

            // Turns the raw binder into the AIDL proxy; a null result ends the callback early.
            iSideNotification = ISideNotification.Stub.asInterface(service);
            if (null == iSideNotification) {
                Log.e(TAG, "iSideNotification is null");
                return;
            }

            try {
                // Uses the command fixed at construction; any value other than notify or cancel is
                // handled as cancelAll.
                if(command.equals("notify")) {
                    iSideNotification.sendSideNotification(tag, id, mNotification);
                } else if (command.equals("cancel")) {
                    iSideNotification.cancel(tag, id);
                } else {
                    iSideNotification.cancelAll();
                }
                // Unbinds right after the single call, and the catch block does the same, so the
                // binding serves only its one command.
                mContext.unbindService(this);
            } catch (RemoteException e) {
                Log.e(TAG, "SideServiceConnection error :" + e);
                e.printStackTrace();
                mContext.unbindService(this);
            }
        }
        @Override
        public synchronized void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "SideServiceConnection onServiceDisconnected");

            iSideNotification = null;
        }
    }
}
