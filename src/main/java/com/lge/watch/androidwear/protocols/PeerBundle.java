/*
 * Builds a PeerBundle protobuf message one typed entry at a time and serializes it to bytes. Every
 * put method adds a named entry to the repeated list for its type on the single builder the object
 * owns, so calls accumulate, and the same key can appear more than once rather than being
 * replaced. A scalar is stored as an entry holding one value, which is why the reading side takes
 * index 0. toByteArray builds and serializes the current state, and puts may continue afterwards.
 */
package com.lge.watch.androidwear.protocols;

import android.os.RemoteException;

import com.google.protobuf.ByteString;
import com.lge.watch.androidwear.protocols.gen.PeerBundleProtocol;

import java.util.List;

public class PeerBundle {

    /**
     * The one mutable builder that every put call appends to and that toByteArray builds from.
     */
    PeerBundleProtocol.PeerBundle.Builder builder;

    public PeerBundle() {
        builder = PeerBundleProtocol.PeerBundle.newBuilder();
    }

    /**
     * Returns the live builder rather than a copy, so changes made through it show up in later
     * toByteArray results.
     */
    public PeerBundleProtocol.PeerBundle.Builder getBuilder() {
        return builder;
    }

    /**
     * Preserves element order; an empty array still adds an entry, with no values.
     */
    public void putBooleanArrayExtra(String key, boolean[] values) throws RemoteException {
        PeerBundleProtocol.PeerBundle.BooleanEntry.Builder builder = PeerBundleProtocol.PeerBundle.BooleanEntry.newBuilder().setName(key);
        for (boolean value : values) {
            builder.addValue(value);
        }

        this.builder.addBooleanArrayExtras(builder);
    }

    /**
     * A lone boolean is written as an entry with one value, the same entry type the array form
     * uses.
     */
    public void putBooleanExtra(String key, boolean value) throws RemoteException {
        this.builder.addBooleanExtras(PeerBundleProtocol.PeerBundle.BooleanEntry.newBuilder()
                .setName(key)
                .addValue(value));
    }

    public void putByteArrayExtra(String key, byte[] values) throws RemoteException {
        this.builder.addByteArrayExtras(PeerBundleProtocol.PeerBundle.BytesEntry.newBuilder()
                .setName(key)
                .setValue(ByteString.copyFrom(values)));
    }

    /**
     * The byte is stored as a one-element byte string, which the reading side takes apart again
     * with index 0.
     */
    public void putByteExtra(String key, byte value) throws RemoteException {
        this.builder.addByteExtras(PeerBundleProtocol.PeerBundle.BytesEntry.newBuilder()
                .setName(key)
                .setValue(ByteString.copyFrom(new byte[]{value})));
    }

    public void putCharArrayExtra(String key, char[] value) throws RemoteException {
        PeerBundleProtocol.PeerBundle.CharEntry.Builder builder = PeerBundleProtocol.PeerBundle.CharEntry.newBuilder().setName(key);
        for (char v : value) {
            // Each char is widened to its int code unit, since the entry stores ints.
            builder.addValue((int) v);
        }

        this.builder.addCharArrayExtras(builder);
    }

    public void putCharExtra(String key, char value) throws RemoteException {
        this.builder.addCharExtras(PeerBundleProtocol.PeerBundle.CharEntry.newBuilder()
                .setName(key)
                .addValue((int) value));
    }

    /**
     * Only the text is kept: toString drops anything beyond the characters, and a null value
     * throws NullPointerException at that call.
     */
    public void putCharSequenceExtra(String key, CharSequence value) throws RemoteException {
        this.builder.addCharSequenceExtras(PeerBundleProtocol.PeerBundle.CharSequenceEntry.newBuilder()
                .setName(key)
                .addValue(value.toString()));
    }

    public void putDoubleArrayExtra(String key, double[] values) throws RemoteException {
        PeerBundleProtocol.PeerBundle.DoubleEntry.Builder builder = PeerBundleProtocol.PeerBundle.DoubleEntry.newBuilder().setName(key);
        for (double value : values) {
            builder.addValue(value);
        }

        this.builder.addDoubleArrayExtras(builder);
    }

    public void putDoubleExtra(String key, double value) throws RemoteException {
        this.builder.addDoubleExtras(PeerBundleProtocol.PeerBundle.DoubleEntry.newBuilder()
                .setName(key)
                .addValue(value));
    }

    public void putFloatArrayExtra(String key, float[] values) throws RemoteException {
        PeerBundleProtocol.PeerBundle.FloatEntry.Builder builder = PeerBundleProtocol.PeerBundle.FloatEntry.newBuilder().setName(key);
        for (float value : values) {
            builder.addValue(value);
        }

        this.builder.addFloatArrayExtras(builder);
    }

    public void putFloatExtra(String key, float value) throws RemoteException {
        this.builder.addFloatExtras(PeerBundleProtocol.PeerBundle.FloatEntry.newBuilder()
                .setName(key)
                .addValue(value));
    }

    public void putIntArrayExtra(String key, int[] values) throws RemoteException {
        PeerBundleProtocol.PeerBundle.IntEntry.Builder builder = PeerBundleProtocol.PeerBundle.IntEntry.newBuilder().setName(key);
        for (int value : values) {
            builder.addValue(value);
        }

        this.builder.addIntArrayExtras(builder);
    }

    public void putIntExtra(String key, int value) throws RemoteException {
        this.builder.addIntExtras(PeerBundleProtocol.PeerBundle.IntEntry.newBuilder()
                .setName(key)
                .addValue(value));
    }

    public void putLongArrayExtra(String key, long[] values) throws RemoteException {
        PeerBundleProtocol.PeerBundle.LongEntry.Builder builder = PeerBundleProtocol.PeerBundle.LongEntry.newBuilder().setName(key);
        for (long value : values) {
            builder.addValue(value);
        }

        this.builder.addLongArrayExtras(builder);
    }

    public void putLongExtra(String key, long value) throws RemoteException {
        this.builder.addLongExtras(PeerBundleProtocol.PeerBundle.LongEntry.newBuilder()
                .setName(key)
                .addValue(value));
    }

    public void putStringArrayExtra(String key, String[] values) throws RemoteException {
        PeerBundleProtocol.PeerBundle.StringEntry.Builder builder = PeerBundleProtocol.PeerBundle.StringEntry.newBuilder().setName(key);
        for (String value : values) {
            builder.addValue(value);
        }

        this.builder.addStringArrayExtras(builder);
    }

    /**
     * Goes into a list kept apart from the string-array list, even though it uses the same entry
     * type.
     */
    public void putStringArrayListExtra(String key, List<String> values) throws RemoteException {
        PeerBundleProtocol.PeerBundle.StringEntry.Builder builder = PeerBundleProtocol.PeerBundle.StringEntry.newBuilder().setName(key);
        for (String value : values) {
            builder.addValue(value);
        }

        this.builder.addStringArrayListExtras(builder);
    }

    public void putStringExtra(String key, String value) throws RemoteException {
        this.builder.addStringExtras(PeerBundleProtocol.PeerBundle.StringEntry.newBuilder()
                .setName(key)
                .addValue(value));
    }

    /**
     * Nests an already built message as the single value of a named entry.
     */
    public void putBundleExtra(String key, PeerBundleProtocol.PeerBundle value) throws RemoteException {
        this.builder.addBundleExtras(PeerBundleProtocol.PeerBundle.BundleEntry.newBuilder()
                .setName(key)
                .addValue(value));
    }

    /**
     * Because this class does not override toString, this returns Object's default text and does
     * not describe the entries.
     */
    public String toString2() throws RemoteException {
        return toString();
    }

    /**
     * Joins the strings with commas and no trailing separator; for example ["a","b","c"] gives
     * "a,b,c", and an empty list gives an empty string.
     */
    String toStringFromList(List<String> list) {
        StringBuilder builder = new StringBuilder();
        if (!list.isEmpty()) {
            builder.append(list.get(0));
        }

        for (int i = 1; i < list.size(); i++) {
            builder.append(",").append(list.get(i));
        }

        return builder.toString();
    }

    /**
     * Each call builds a new message from the current builder state; the builder is not reset, so
     * later puts add to what has already been serialized.
     */
    public byte[] toByteArray() {
        return builder.build().toByteArray();
    }
}
