/*
 * Defines the intent object that clients fill in and hand back to the peer context, as a set of
 * setters for the action, package, data and named extras of each primitive, string, array and list
 * type. Stub ties an implementation to a binder under one descriptor, and asInterface gets it back
 * from that binder. It finds the object only by a local lookup and never wraps a foreign binder,
 * so only objects that live in the caller's own process can be used.
 */
package com.lge.qpair.api.r2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * An intent that is delivered on the peer. Clients get one from {@link IPeerContext#newPeerIntent()},
 * fill it in and hand it back to the context.
 */
public interface IPeerIntent extends IInterface {
    /**
     * Each setter changes the intent in place and returns nothing, so the client must hand the
     * same object back to the context for the changes to count.
     */
    void setAction(String action) throws RemoteException;

    void setPackage(String packageName) throws RemoteException;

    void setData(String data) throws RemoteException;

    /**
     * Each typed extra is keyed by name; the interface accepts the value type only through the
     * matching method.
     */
    void putBooleanExtra(String name, boolean value) throws RemoteException;

    void putByteExtra(String name, byte value) throws RemoteException;

    void putCharExtra(String name, char value) throws RemoteException;

    void putDoubleExtra(String name, double value) throws RemoteException;

    void putFloatExtra(String name, float value) throws RemoteException;

    void putIntExtra(String name, int value) throws RemoteException;

    void putLongExtra(String name, long value) throws RemoteException;

    void putStringExtra(String name, String value) throws RemoteException;

    void putCharSequenceExtra(String name, CharSequence value) throws RemoteException;

    void putBooleanArrayExtra(String name, boolean[] value) throws RemoteException;

    void putByteArrayExtra(String name, byte[] value) throws RemoteException;

    void putCharArrayExtra(String name, char[] value) throws RemoteException;

    void putDoubleArrayExtra(String name, double[] value) throws RemoteException;

    void putFloatArrayExtra(String name, float[] value) throws RemoteException;

    void putIntArrayExtra(String name, int[] value) throws RemoteException;

    void putLongArrayExtra(String name, long[] value) throws RemoteException;

    void putStringArrayExtra(String name, String[] value) throws RemoteException;

    void putStringArrayListExtra(String name, List<String> value) throws RemoteException;

    public static abstract class Stub extends Binder implements IPeerIntent {
        /**
         * attachInterface registers the object under this string and queryLocalInterface looks it
         * up again, so both sides depend on it matching exactly.
         */
        private static final String DESCRIPTOR = "com.lge.qpair.api.r2.IPeerIntent";

        public Stub() {
            // Registering the object under the descriptor is what lets asInterface find it later
            // on the same binder.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The manager and its clients share one process, so the binder is always the local object.
         */
        public static IPeerIntent asInterface(IBinder obj) {
            // A null binder gives null rather than an exception.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder that holds no local object under this descriptor, or holds one of another
            // type, yields null because the binder is never wrapped.
            return (iin instanceof IPeerIntent) ? (IPeerIntent) iin : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so it returns itself.
            return this;
        }
    }
}
