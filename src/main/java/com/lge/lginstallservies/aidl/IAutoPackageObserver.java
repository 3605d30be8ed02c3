/*
 * Carries a package-install result across processes as a one-way Binder callback. A caller gets an
 * observer from asInterface and calls packageInstalled; for a remote Binder, Proxy packs command,
 * package name, version and return code into a Parcel. Stub.onTransact unpacks them in the same
 * order and passes them to the receiver's own packageInstalled.
 */
package com.lge.lginstallservies.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAutoPackageObserver extends IInterface {
    void packageInstalled(String command, String packageName, int version,
            int returnCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IAutoPackageObserver {
        private static final String DESCRIPTOR = "com.lge.lginstallservies.aidl.IAutoPackageObserver";

        /**
         * Both sides dispatch on this code, so Proxy and Stub must agree on it; it is the first
         * user call code.
         */
        static final int TRANSACTION_packageInstalled = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * An object in the same process is returned as itself, skipping parceling; any other
         * Binder is wrapped in a Proxy. A null Binder gives null.
         */
        public static IAutoPackageObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAutoPackageObserver) {
                return (IAutoPackageObserver) iin;
            }

            return new IAutoPackageObserver.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_packageInstalled: {
                // This checks the token that Proxy writes first. The reads must follow Proxy's
                // write order: two strings, then two ints.
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                final int _arg2 = data.readInt();
                final int _arg3 = data.readInt();
                this.packageInstalled(_arg0, _arg1, _arg2, _arg3);
                return true;
            }
            }
            // Unknown codes go to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAutoPackageObserver {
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
            public void packageInstalled(String command, String packageName,
                    int version, int returnCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    _data.writeString(packageName);
                    _data.writeInt(version);
                    _data.writeInt(returnCode);
                    // With FLAG_ONEWAY and no reply Parcel, transact returns without waiting for
                    // the receiver to run packageInstalled.
                    mRemote.transact(Stub.TRANSACTION_packageInstalled, _data, null, 
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel even if transact throws.
                    _data.recycle();
                }
            }
        }
    }
 }
