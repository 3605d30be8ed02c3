/*
 * Binder contract for making service requests across processes: check isConnected, send a url,
 * method, JSON-text param and response callback to get a message id, and cancel by that id.
 * asInterface returns the in-process implementation when the binder is local; otherwise it wraps
 * the binder in Proxy, which writes arguments into a Parcel and calls transact. On the receiving
 * side Stub.onTransact reads them back in the same order and calls the implementation. Both sides
 * must agree on the interface token, on codes 1, 2 and 3 (isConnected, serviceRequest and cancel)
 * and on argument order.
 */
package com.lge.swp.mashup.container.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILunaServiceRequest extends IInterface {
    public static abstract class Stub extends Binder implements ILunaServiceRequest {
        private static final String DESCRIPTOR = "com.lge.swp.mashup.container.service.ILunaServiceRequest";
        /**
         * Proxy and onTransact use these same numbers as literals, so any change must be made in
         * all three places.
         */
        static final int TRANSACTION_cancel = 3;
        static final int TRANSACTION_isConnected = 1;
        static final int TRANSACTION_serviceRequest = 2;

        private static class Proxy implements ILunaServiceRequest {
            private IBinder mRemote = null;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.lge.swp.mashup.container.service.ILunaServiceRequest";
            }

            public boolean isConnected() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lge.swp.mashup.container.service.ILunaServiceRequest");
                    this.mRemote.transact(1, _data, _reply, 0);
                    // readException rethrows any exception the remote side reported before the
                    // result is read.
                    _reply.readException();
                    // The boolean travels as an int, and any nonzero value means connected.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String serviceRequest(String url, String method, String param, ILunaServiceResponse callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lge.swp.mashup.container.service.ILunaServiceRequest");
                    _data.writeString(url);
                    _data.writeString(method);
                    _data.writeString(param);
                    // A null callback is sent as a null binder, which asInterface on the other
                    // side turns back into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking call that waits for the reply carrying the
                    // message id.
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void cancel(String messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lge.swp.mashup.container.service.ILunaServiceRequest");
                    _data.writeString(messageId);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.lge.swp.mashup.container.service.ILunaServiceRequest");
        }

        public static ILunaServiceRequest asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.lge.swp.mashup.container.service.ILunaServiceRequest");
            // queryLocalInterface finds the object attached by the Stub constructor only within
            // the same process; a remote binder gets a Proxy.
            if (iin == null || !(iin instanceof ILunaServiceRequest)) {
                return new Proxy(obj);
            }
            return (ILunaServiceRequest) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects the call if the token does not match the one written by
                    // writeInterfaceToken.
                    data.enforceInterface("com.lge.swp.mashup.container.service.ILunaServiceRequest");
                    boolean connected = isConnected();
                    reply.writeNoException();
                    reply.writeInt(connected ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("com.lge.swp.mashup.container.service.ILunaServiceRequest");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // Reads in the order Proxy wrote: url, method, param, then the callback
                    // binder.
                    ILunaServiceResponse _arg3 = com.lge.swp.mashup.container.service.ILunaServiceResponse.Stub.asInterface(data.readStrongBinder());
                    String messageId = serviceRequest(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeString(messageId);
                    return true;
                case 3:
                    data.enforceInterface("com.lge.swp.mashup.container.service.ILunaServiceRequest");
                    cancel(data.readString());
                    reply.writeNoException();
                    return true;
                // This is the value of IBinder.INTERFACE_TRANSACTION; the reply is the descriptor
                // string.
                case 1598968902:
                    reply.writeString("com.lge.swp.mashup.container.service.ILunaServiceRequest");
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void cancel(String messageId) throws RemoteException;

    boolean isConnected() throws RemoteException;

    String serviceRequest(String url, String method, String param, ILunaServiceResponse callback) throws RemoteException;
}
