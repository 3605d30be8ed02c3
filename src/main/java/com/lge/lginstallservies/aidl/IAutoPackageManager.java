/*
 * Binder interface with one call that asks a remote service to install a package, passing an
 * IAutoPackageObserver binder along with it. Callers get an implementation from Stub.asInterface.
 * In the same process that is the local Stub itself; otherwise it is a Proxy that writes the
 * arguments into a Parcel and sends them one-way. The remote Stub's onTransact reads them back in
 * the same order and calls installPackageNotiOption. Both sides must agree on DESCRIPTOR, the
 * transaction code and the argument order.
 */
package com.lge.lginstallservies.aidl;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAutoPackageManager extends IInterface {
    void installPackageNotiOption(String installerPackageName, Uri packageUri, int versionCode,
            IAutoPackageObserver observer, int flags, String packageName, boolean showNoti,
            boolean isUpdate) throws RemoteException;

    public static abstract class Stub extends Binder implements IAutoPackageManager {
        /**
         * Written as the interface token by the Proxy and checked by enforceInterface, so a call
         * for another interface is refused.
         */
        private static final String DESCRIPTOR = "com.lge.lginstallservies.aidl.IAutoPackageManager";

        static final int TRANSACTION_installPackageNotiOption = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process, skipping the Parcel.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAutoPackageManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAutoPackageManager) {
                return (IAutoPackageManager) iin;
            }

            // A remote binder, or a local one of another interface, gets a Proxy that marshals
            // every call.
            return new IAutoPackageManager.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the standard request for the interface name with DESCRIPTOR.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_installPackageNotiOption: {
                data.enforceInterface(DESCRIPTOR);
                // Read in the order Proxy.installPackageNotiOption writes; a 0 before the Uri
                // stands for null.
                final String _arg0 = data.readString();
                final Uri _arg1 = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                final int _arg2 = data.readInt();
                final IAutoPackageObserver _arg3 = IAutoPackageObserver.Stub.asInterface(data.readStrongBinder());
                final int _arg4 = data.readInt();
                final String _arg5 = data.readString();
                final boolean _arg6 = data.readInt() != 0;
                final boolean _arg7 = data.readInt() != 0;
                // Nothing is written to reply, since the Proxy sends the call one-way with no
                // reply Parcel.
                this.installPackageNotiOption(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                return true;
            }
            }
            // Codes other than these two go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAutoPackageManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void installPackageNotiOption(String installerPackageName, Uri packageUri,
                    int versionCode, IAutoPackageObserver observer, int flags, String packageName,
                    boolean showNoti, boolean isUpdate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(installerPackageName);
                    // A 1 or 0 flag goes ahead of the Uri so that the reader can tell null from a
                    // value.
                    if (packageUri != null) {
                        _data.writeInt(1);
                        packageUri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(versionCode);
                    // A null observer is sent as a null binder.
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    _data.writeInt(flags);
                    _data.writeString(packageName);
                    _data.writeInt(showNoti ? 1 : 0);
                    _data.writeInt(isUpdate ? 1 : 0);
                    // One-way like the observer: the result comes back through it.
                    mRemote.transact(Stub.TRANSACTION_installPackageNotiOption, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // In finally, so the Parcel is returned to the pool even when transact throws.
                    _data.recycle();
                }
            }
        }
    }
 }
