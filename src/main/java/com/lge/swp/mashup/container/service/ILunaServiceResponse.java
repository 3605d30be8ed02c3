/*
 * Binder callback that carries responses back to the requester, each with a message id, the
 * response text and a flag marking whether it belongs to a subscription. asInterface returns the
 * local object in-process or a Proxy otherwise, as in the request interface. Proxy sends a one-way
 * transaction, so the sender does not wait and gets no exception back from the receiver.
 * Stub.onTransact decodes the same three values in order and calls onResponse.
 */
package com.lge.swp.mashup.container.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILunaServiceResponse extends IInterface {
    public static abstract class Stub extends Binder implements ILunaServiceResponse {
        private static final String DESCRIPTOR = "com.lge.swp.mashup.container.service.ILunaServiceResponse";
        static final int TRANSACTION_onResponse = 1;

        private static class Proxy implements ILunaServiceResponse {
            private IBinder mRemote = null;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.lge.swp.mashup.container.service.ILunaServiceResponse";
            }

            public void onResponse(String messageId, String response, boolean subscribe) throws RemoteException {
                // The subscribe flag is sent as 1 or 0, and the receiver treats any nonzero value
                // as true.
                int subscribeFlag = 0;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lge.swp.mashup.container.service.ILunaServiceResponse");
                    _data.writeString(messageId);
                    _data.writeString(response);
                    if (subscribe) {
                        subscribeFlag = 1;
                    }
                    _data.writeInt(subscribeFlag);
                    // one-way transaction, no reply
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    // Only the data parcel exists to recycle, because a one-way call has no reply
                    // parcel.
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.lge.swp.mashup.container.service.ILunaServiceResponse");
        }

        public static ILunaServiceResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.lge.swp.mashup.container.service.ILunaServiceResponse");
            if (iin == null || !(iin instanceof ILunaServiceResponse)) {
                return new Proxy(obj);
            }
            return (ILunaServiceResponse) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.lge.swp.mashup.container.service.ILunaServiceResponse");
                    // Java evaluates arguments left to right, so the reads match the write order:
                    // id, response, flag. No reply is written, which suits the one-way call.
                    onResponse(data.readString(), data.readString(), 0 != data.readInt());
                    return true;
                // Answers an interface-descriptor query with the descriptor string.
                case 1598968902:
                    reply.writeString("com.lge.swp.mashup.container.service.ILunaServiceResponse");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onResponse(String messageId, String response, boolean subscribe) throws RemoteException;
}
