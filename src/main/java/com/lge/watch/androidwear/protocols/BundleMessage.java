/*
 * Converts between Android Bundle objects and the PeerBundle protobuf message, in both directions.
 * makePeerBundle walks a Bundle's keys, picks each value's type at runtime and hands it to the
 * matching put method of a PeerBundle wrapper, which appends a typed entry to a shared protobuf
 * builder. For the way back, fromByteArray parses serialized bytes into the generated message, and
 * fromPeerMessage copies every typed entry list into a Bundle. The bytes that fromByteArray
 * expects are the ones PeerBundle.toByteArray produces.
 */
package com.lge.watch.androidwear.protocols;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.watch.androidwear.protocols.gen.PeerBundleProtocol;

import java.lang.reflect.Array;

public class BundleMessage {
    private final static String TAG = BundleMessage.class.getSimpleName();

    /**
     * Appends one entry to peerBundle for each non-null Bundle value of a supported primitive,
     * String or array type; values of other types are logged and skipped, so peerBundle may end up
     * with fewer entries than the Bundle has keys.
     */
    public static void makePeerBundle(Bundle message, PeerBundle peerBundle) {
        // The try encloses the whole loop, so a RemoteException from any put call ends the
        // conversion, and the keys not yet visited are not copied.
        try {
            for (String key : message.keySet()) {
                Object value = message.get(key);
                if (value == null) {
                    Log.w(TAG, "not support type");
                    continue;
                }

                // Arrays are checked before scalars because an array value is never an instance of
                // the boxed scalar types tested below.
                if (value.getClass().isArray()) {
                    // The element type is taken from the first element of the array, or from the
                    // component type's default element when the array is empty
                    Object object = Array.getLength(value) > 0 ? Array.get(value, 0)
                            : Array.get(Array.newInstance(value.getClass().getComponentType(), 1), 0);
                    // For an empty int[], the probe array built above is int[1], and its element
                    // comes back as Integer 0, so the int-array branch is taken and an empty entry
                    // is written.
                    if (object instanceof Boolean) {
                        peerBundle.putBooleanArrayExtra(key, message.getBooleanArray(key));
                    } else if (object instanceof Byte) {
                        peerBundle.putByteArrayExtra(key, message.getByteArray(key));
                    } else if (object instanceof Character) {
                        peerBundle.putCharArrayExtra(key, message.getCharArray(key));
                    } else if (object instanceof Double) {
                        peerBundle.putDoubleArrayExtra(key, message.getDoubleArray(key));
                    } else if (object instanceof Float) {
                        peerBundle.putFloatArrayExtra(key, message.getFloatArray(key));
                    } else if (object instanceof Integer) {
                        peerBundle.putIntArrayExtra(key, message.getIntArray(key));
                    } else if (object instanceof Long) {
                        peerBundle.putLongArrayExtra(key, message.getLongArray(key));
                    } else if (object instanceof String || value instanceof String[]) {
                        peerBundle.putStringArrayExtra(key, message.getStringArray(key));
                    } else {
                        Log.w(TAG, "not support type");
                    }
                    continue;
                }

                // The defaults passed to the getters below are never returned, because the key is
                // known to be present and to hold a value of that type.
                if (value instanceof Boolean) {
                    peerBundle.putBooleanExtra(key, message.getBoolean(key, false));
                } else if (value instanceof Byte) {
                    peerBundle.putByteExtra(key, message.getByte(key, (byte) 0));
                } else if (value instanceof Character) {
                    peerBundle.putCharExtra(key, message.getChar(key, ' '));
                } else if (value instanceof Double) {
                    peerBundle.putDoubleExtra(key, message.getDouble(key, 0));
                } else if (value instanceof Float) {
                    peerBundle.putFloatExtra(key, message.getFloat(key, 0));
                } else if (value instanceof Integer) {
                    peerBundle.putIntExtra(key, message.getInt(key, 0));
                } else if (value instanceof Long) {
                    peerBundle.putLongExtra(key, message.getLong(key, 0));
                } else if (value instanceof String) {
                    peerBundle.putStringExtra(key, message.getString(key));
                } else {
                    Log.w(TAG, "not support type");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Throws InvalidProtocolBufferException before touching the bundle when msgData does not
     * parse; on success every entry is added through fromPeerMessage.
     */
    static public void fromByteArray(Bundle bundle, final byte[] msgData) throws InvalidProtocolBufferException {
        PeerBundleProtocol.PeerBundle message = PeerBundleProtocol.PeerBundle
                .parseFrom(msgData);
        fromPeerMessage(bundle, message);
    }

    /**
     * Lists are copied type by type, each array list before its single-value list; because a
     * Bundle put replaces an existing key, a name present in several lists keeps the value from
     * the last loop that handles it, so a string entry wins over all others.
     */
    static void fromPeerMessage(Bundle bundle, final PeerBundleProtocol.PeerBundle message) throws InvalidProtocolBufferException {
        for (PeerBundleProtocol.PeerBundle.BooleanEntry entry
                : message.getBooleanArrayExtrasList()) {
            boolean values[] = new boolean[entry.getValueCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = entry.getValue(i);
            }
            bundle.putBooleanArray(entry.getName(), values);
        }
        for (PeerBundleProtocol.PeerBundle.BooleanEntry entry
                : message.getBooleanExtrasList()) {
            // Single values travel as one-element repeated fields, so only index 0 is read; this
            // relies on each single-value entry carrying at least one value.
            bundle.putBoolean(entry.getName(), entry.getValue(0));
        }
        for (PeerBundleProtocol.PeerBundle.BytesEntry entry
                : message.getByteArrayExtrasList()) {
            // The whole ByteString becomes the byte array; a single byte is stored the same way,
            // as a one-byte string.
            bundle.putByteArray(entry.getName(), entry.getValue().toByteArray());
        }
        for (PeerBundleProtocol.PeerBundle.BytesEntry entry
                : message.getByteExtrasList()) {
            // Takes the first byte of the value, matching the one-byte array that putByteExtra
            // writes.
            bundle.putByte(entry.getName(), entry.getValue().toByteArray()[0]);
        }
        for (PeerBundleProtocol.PeerBundle.CharEntry entry
                : message.getCharArrayExtrasList()) {
            char values[] = new char[entry.getValueCount()];
            for (int i = 0; i < values.length; i++) {
                // Chars are sent as ints and narrowed back here; for example 65 becomes 'A', and
                // only the low 16 bits of an int are kept.
                values[i] = (char) entry.getValue(i);
            }
            bundle.putCharArray(entry.getName(), values);
        }
        for (PeerBundleProtocol.PeerBundle.CharEntry entry
                : message.getCharExtrasList()) {
            bundle.putChar(entry.getName(), (char) entry.getValue(0));
        }
        for (PeerBundleProtocol.PeerBundle.DoubleEntry entry
                : message.getDoubleArrayExtrasList()) {
            double values[] = new double[entry.getValueCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = entry.getValue(i);
            }
            bundle.putDoubleArray(entry.getName(), values);
        }
        for (PeerBundleProtocol.PeerBundle.DoubleEntry entry
                : message.getDoubleExtrasList()) {
            bundle.putDouble(entry.getName(), entry.getValue(0));
        }
        for (PeerBundleProtocol.PeerBundle.FloatEntry entry
                : message.getFloatArrayExtrasList()) {
            float values[] = new float[entry.getValueCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = entry.getValue(i);
            }
            bundle.putFloatArray(entry.getName(), values);
        }
        for (PeerBundleProtocol.PeerBundle.FloatEntry entry
                : message.getFloatExtrasList()) {
            bundle.putFloat(entry.getName(), entry.getValue(0));
        }
        for (PeerBundleProtocol.PeerBundle.IntEntry entry
                : message.getIntArrayExtrasList()) {
            int values[] = new int[entry.getValueCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = entry.getValue(i);
            }
            bundle.putIntArray(entry.getName(), values);
        }
        for (PeerBundleProtocol.PeerBundle.IntEntry entry
                : message.getIntExtrasList()) {
            bundle.putInt(entry.getName(), entry.getValue(0));
        }
        for (PeerBundleProtocol.PeerBundle.LongEntry entry
                : message.getLongArrayExtrasList()) {
            long values[] = new long[entry.getValueCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = entry.getValue(i);
            }
            bundle.putLongArray(entry.getName(), values);
        }
        for (PeerBundleProtocol.PeerBundle.LongEntry entry
                : message.getLongExtrasList()) {
            bundle.putLong(entry.getName(), entry.getValue(0));
        }
        for (PeerBundleProtocol.PeerBundle.StringEntry entry
                : message.getStringArrayExtrasList()) {
            // toArray with a presized array returns the same strings in their original order.
            bundle.putStringArray(entry.getName(), entry.getValueList().toArray(new String[entry.getValueCount()]));
        }
        for (PeerBundleProtocol.PeerBundle.StringEntry entry
                : message.getStringExtrasList()) {
            bundle.putString(entry.getName(), entry.getValue(0));
        }
    }
}
