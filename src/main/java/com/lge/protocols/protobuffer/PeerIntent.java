/*
 * Builds the PeerIntent protobuf that LocalIntent.fromPeerIntent turns back into an Intent. It is
 * the IPeerIntent binder stub, so clients set action, package, data and typed extras through it,
 * and each put call appends one entry to the wrapped builder. Scalars and arrays of one value type
 * share an entry type, with the array flag set only for arrays; bytes and chars go into int
 * entries. The callback intents are nested builders, exposed as further PeerIntent wrappers that
 * edit the nested message in place. build takes a snapshot of the builder for sending.
 */
package com.lge.protocols.protobuffer;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.BooleanEntry;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.DoubleEntry;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.FloatEntry;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.IntEntry;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.LongEntry;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.StringEntry;
import com.lge.qpair.api.r2.IPeerIntent;

import android.os.RemoteException;

import java.util.List;

/**
 * An intent to deliver on the peer, built on its protobuf message. It is also the binder that clients
 * fill in through {@link IPeerIntent}.
 */
public class PeerIntent extends IPeerIntent.Stub {
    /**
     * Shared, not copied: getBuilder hands it out, and the callback getters wrap nested builders
     * of it.
     */
    private final PeerIntentProtocol.PeerIntent.Builder mBuilder;

    public PeerIntent() {
        this(PeerIntentProtocol.PeerIntent.newBuilder());
    }

    /**
     * Edits made through this wrapper change the given builder directly, which the callback
     * getters rely on.
     */
    public PeerIntent(PeerIntentProtocol.PeerIntent.Builder builder) {
        mBuilder = builder;
    }

    public PeerIntentProtocol.PeerIntent.Builder getBuilder() {
        return mBuilder;
    }

    public PeerIntentProtocol.PeerIntent build() {
        return mBuilder.build();
    }

    public void setComponentType(LocalIntent.ComponentType type) {
        // Mapped by name to the protobuf enum, so both enums must keep matching constant names or
        // valueOf throws.
        mBuilder.setComponentType(PeerIntentProtocol.PeerIntent.ComponentType.valueOf(type.name()));
    }

    @Override
    public void setAction(String action) throws RemoteException {
        // Protobuf builder setters reject null with NullPointerException, so action, package and
        // data must be non-null.
        mBuilder.setAction(action);
    }

    @Override
    public void setPackage(String packageName) throws RemoteException {
        mBuilder.setPackage(packageName);
    }

    @Override
    public void setData(String data) throws RemoteException {
        mBuilder.setData(data);
    }

    @Override
    public void putBooleanExtra(String name, boolean value) throws RemoteException {
        // Each put adds a new entry even when the name is already used; on receipt both are
        // applied in order, so the later value replaces the earlier.
        mBuilder.addBooleanExtras(BooleanEntry.newBuilder().setName(name).addValue(value));
    }

    @Override
    public void putByteExtra(String name, byte value) throws RemoteException {
        // The byte widens to an int with its sign kept: (byte) -1 is stored as -1, and LocalIntent
        // casts it back.
        mBuilder.addByteExtras(IntEntry.newBuilder().setName(name).addValue(value));
    }

    @Override
    public void putCharExtra(String name, char value) throws RemoteException {
        // The char widens to its code, so 'A' is stored as 65.
        mBuilder.addCharExtras(IntEntry.newBuilder().setName(name).addValue(value));
    }

    @Override
    public void putDoubleExtra(String name, double value) throws RemoteException {
        mBuilder.addDoubleExtras(DoubleEntry.newBuilder().setName(name).addValue(value));
    }

    @Override
    public void putFloatExtra(String name, float value) throws RemoteException {
        mBuilder.addFloatExtras(FloatEntry.newBuilder().setName(name).addValue(value));
    }

    @Override
    public void putIntExtra(String name, int value) throws RemoteException {
        mBuilder.addIntExtras(IntEntry.newBuilder().setName(name).addValue(value));
    }

    @Override
    public void putLongExtra(String name, long value) throws RemoteException {
        mBuilder.addLongExtras(LongEntry.newBuilder().setName(name).addValue(value));
    }

    @Override
    public void putStringExtra(String name, String value) throws RemoteException {
        // A null string becomes an entry with no values rather than being rejected, and
        // LocalIntent restores it as a null extra.
        StringEntry.Builder entry = StringEntry.newBuilder().setName(name);
        if (value != null) {
            entry.addValue(value);
        }
        mBuilder.addStringExtras(entry);
    }

    @Override
    public void putCharSequenceExtra(String name, CharSequence value) throws RemoteException {
        StringEntry.Builder entry = StringEntry.newBuilder().setName(name);
        if (value != null) {
            // The CharSequence is flattened to its String, so any styling spans are lost.
            entry.addValue(value.toString());
        }
        mBuilder.addCharSequenceExtras(entry);
    }

    @Override
    public void putBooleanArrayExtra(String name, boolean[] value) throws RemoteException {
        // The array flag makes even an empty array come back as an array extra rather than being
        // dropped as an empty scalar.
        BooleanEntry.Builder entry = BooleanEntry.newBuilder().setName(name).setArray(true);
        // value must be non-null; iterating a null array throws NullPointerException.
        for (boolean v : value) {
            entry.addValue(v);
        }
        mBuilder.addBooleanExtras(entry);
    }

    @Override
    public void putByteArrayExtra(String name, byte[] value) throws RemoteException {
        IntEntry.Builder entry = IntEntry.newBuilder().setName(name).setArray(true);
        for (byte v : value) {
            entry.addValue(v);
        }
        mBuilder.addByteExtras(entry);
    }

    @Override
    public void putCharArrayExtra(String name, char[] value) throws RemoteException {
        IntEntry.Builder entry = IntEntry.newBuilder().setName(name).setArray(true);
        for (char v : value) {
            entry.addValue(v);
        }
        mBuilder.addCharExtras(entry);
    }

    @Override
    public void putDoubleArrayExtra(String name, double[] value) throws RemoteException {
        DoubleEntry.Builder entry = DoubleEntry.newBuilder().setName(name).setArray(true);
        for (double v : value) {
            entry.addValue(v);
        }
        mBuilder.addDoubleExtras(entry);
    }

    @Override
    public void putFloatArrayExtra(String name, float[] value) throws RemoteException {
        FloatEntry.Builder entry = FloatEntry.newBuilder().setName(name).setArray(true);
        for (float v : value) {
            entry.addValue(v);
        }
        mBuilder.addFloatExtras(entry);
    }

    @Override
    public void putIntArrayExtra(String name, int[] value) throws RemoteException {
        IntEntry.Builder entry = IntEntry.newBuilder().setName(name).setArray(true);
        for (int v : value) {
            entry.addValue(v);
        }
        mBuilder.addIntExtras(entry);
    }

    @Override
    public void putLongArrayExtra(String name, long[] value) throws RemoteException {
        LongEntry.Builder entry = LongEntry.newBuilder().setName(name).setArray(true);
        for (long v : value) {
            entry.addValue(v);
        }
        mBuilder.addLongExtras(entry);
    }

    @Override
    public void putStringArrayExtra(String name, String[] value) throws RemoteException {
        StringEntry.Builder entry = StringEntry.newBuilder().setName(name).setArray(true);
        // The elements must be non-null, because the builder's addValue rejects null.
        for (String v : value) {
            entry.addValue(v);
        }
        mBuilder.addStringExtras(entry);
    }

    @Override
    public void putStringArrayListExtra(String name, List<String> value) throws RemoteException {
        // Lists have their own entry list and no array flag; LocalIntent turns each entry into an
        // ArrayList extra.
        mBuilder.addStringArrayListExtras(StringEntry.newBuilder().setName(name).addAllValue(value));
    }

    public boolean hasSuccessCallbackIntent() {
        return mBuilder.hasSuccessCallbackIntent();
    }

    public PeerIntent getSuccessCallbackIntent() {
        // Asking for the nested builder marks the callback as present, so hasSuccessCallbackIntent
        // becomes true even if nothing is put in it; check it first when only reading.
        return new PeerIntent(mBuilder.getSuccessCallbackIntentBuilder());
    }

    public void setSuccessCallbackIntent(PeerIntent intent) {
        if (intent == null) {
            // null removes any callback already set.
            mBuilder.clearSuccessCallbackIntent();
        } else {
            // Passing a builder stores a built copy of it now, so later changes made through that
            // PeerIntent do not reach this message.
            mBuilder.setSuccessCallbackIntent(intent.getBuilder());
        }
    }

    public boolean hasErrorCallbackIntent() {
        return mBuilder.hasErrorCallbackIntent();
    }

    public PeerIntent getErrorCallbackIntent() {
        return new PeerIntent(mBuilder.getErrorCallbackIntentBuilder());
    }

    public void setErrorCallbackIntent(PeerIntent intent) {
        if (intent == null) {
            mBuilder.clearErrorCallbackIntent();
        } else {
            mBuilder.setErrorCallbackIntent(intent.getBuilder());
        }
    }

    @Override
    public String toString() {
        // Shows only the action, which is an empty string when none was set.
        return "PeerIntent{" + mBuilder.getAction() + "}";
    }
}
