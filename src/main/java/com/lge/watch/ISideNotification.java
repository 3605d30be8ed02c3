/*
 * Carries three notification calls across a binder. Stub.onTransact turns each transaction code
 * into a call on the implementation and writes an empty reply. Proxy writes the interface token
 * and arguments for the matching code, then waits for that reply. asInterface gives back the
 * object itself when it lives in the caller's process and wraps any other binder in a Proxy.
 * Proxy's writes and onTransact's reads must stay in the same order.
 */
package com.lge.watch;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Side channel for notifications that a client posts for the watch only: the manager's
 * SideNotificationService implements it, PeerNotificationManager calls it.
 */
public interface ISideNotification extends IInterface {
    void sendSideNotification(String tag, int id, Notification notification) throws RemoteException;

    void cancel(String tag, int id) throws RemoteException;

    void cancelAll() throws RemoteException;

    public static abstract class Stub extends Binder implements ISideNotification {
        private static final String DESCRIPTOR = "com.lge.watch.ISideNotification";

        /**
         * The codes are counted from FIRST_CALL_TRANSACTION; the Proxy and onTransact must agree
         * on them, so renumbering one side breaks calls.
         */
        static final int TRANSACTION_sendSideNotification = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelAll = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISideNotification asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // In the same process the service object itself is returned and no parcel is involved.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISideNotification) {
                return (ISideNotification) iin;
            }

            // A binder from another process is wrapped, so its calls go through transact.
            return new ISideNotification.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query without checking the token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_sendSideNotification: {
                // Rejects a parcel whose interface token does not match the descriptor.
                data.enforceInterface(DESCRIPTOR);
                // Values are read as the Proxy writes them: tag, id, then the null flag and
                // notification.
                final String _arg0 = data.readString();
                final int _arg1 = data.readInt();
                // A leading 0 stands for a null notification.
                final Notification _arg2 = (0 != data.readInt()) ? Notification.CREATOR.createFromParcel(data) : null;
                this.sendSideNotification(_arg0, _arg1, _arg2);
                // An empty success reply lets the Proxy's readException return normally.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancel: {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final int _arg1 = data.readInt();
                this.cancel(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancelAll: {
                data.enforceInterface(DESCRIPTOR);
                this.cancelAll();
                reply.writeNoException();
                return true;
            }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISideNotification {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendSideNotification(String tag, int id, Notification notification) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(tag);
                _data.writeInt(id);
                if (notification != null) {
                    // A flag of 1 means a notification follows, written with no parcelable flags.
                    _data.writeInt(1);
                    notification.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                call(TRANSACTION_sendSideNotification, _data);
            }

            @Override
            public void cancel(String tag, int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(tag);
                _data.writeInt(id);
                call(TRANSACTION_cancel, _data);
            }

            @Override
            public void cancelAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                call(TRANSACTION_cancelAll, _data);
            }

            /**
             * Waits for the reply, so an exception thrown by the service reaches the caller; both
             * parcels go back to the pool.
             */
            private void call(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    // Flags of 0 make a two-way call that blocks until the service replies.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception that the service wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they go back even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
