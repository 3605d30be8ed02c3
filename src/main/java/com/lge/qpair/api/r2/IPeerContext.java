package com.lge.qpair.api.r2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What a client reaches by binding the manager's service: it sends intents, and files, to the peer.
 */
public interface IPeerContext extends IInterface {
    IPeerIntent newPeerIntent() throws RemoteException;

    void sendBroadcastOnPeer(IPeerIntent intent, IPeerIntent errorCallback, IPeerIntent successCallback)
            throws RemoteException;

    void startServiceOnPeerWithFile(IPeerIntent intent, String targetFilePath, IPeerIntent errorCallback,
            IPeerIntent successCallback) throws RemoteException;

    public static abstract class Stub extends Binder implements IPeerContext {
        private static final String DESCRIPTOR = "com.lge.qpair.api.r2.IPeerContext";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The manager and its clients share one process, so the binder is always the local object.
         */
        public static IPeerContext asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IPeerContext) ? (IPeerContext) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
