/*
 * Rebuilds an Android Intent from a received PeerIntent protobuf. fromPeerIntent sets action,
 * package and data when they are present, copies each typed extras list back with putExtra, and
 * tags the result with the component type that says how to deliver it. Narrow types travel in
 * wider fields and are cast back down here. One entry form holds both single values and arrays,
 * told apart by its array flag. PeerIntent in this package writes the same fields.
 */
package com.lge.protocols.protobuffer;

import android.content.Intent;
import android.net.Uri;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.BooleanEntry;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.DoubleEntry;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.FloatEntry;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.IntEntry;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.LongEntry;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.StringEntry;

import java.util.ArrayList;

/**
 * An intent received from the peer, to be delivered here as its component type says.
 */
public class LocalIntent extends Intent {
    public enum ComponentType {
        START_ACTIVITY, START_SERVICE, SEND_BROADCAST
    }

    /**
     * Not final, because changeBroadCastComponentType can switch delivery to a broadcast after
     * construction.
     */
    private ComponentType mComponentType;

    public LocalIntent(ComponentType componentType) {
        mComponentType = componentType;
    }

    public ComponentType getComponentType() {
        return mComponentType;
    }

    public void changeBroadCastComponentType() {
        mComponentType = ComponentType.SEND_BROADCAST;
    }

    public static LocalIntent fromPeerIntent(PeerIntentProtocol.PeerIntent peerIntent) {
        if (peerIntent == null) {
            return null;
        }
        // The protobuf and local enums are matched by name; a protobuf constant with no local twin
        // makes valueOf throw IllegalArgumentException.
        LocalIntent intent = new LocalIntent(ComponentType.valueOf(peerIntent.getComponentType().name()));
        if (peerIntent.hasAction()) {
            intent.setAction(peerIntent.getAction());
        }
        if (peerIntent.hasPackage()) {
            intent.setPackage(peerIntent.getPackage());
        }
        if (peerIntent.hasData()) {
            intent.setData(Uri.parse(peerIntent.getData()));
        }
        for (BooleanEntry e : peerIntent.getBooleanExtrasList()) {
            // With the array flag set, all values become an array extra, even when there are none;
            // without it only the first value is used, and an entry with no values adds no extra.
            if (e.getArray()) {
                boolean[] values = new boolean[e.getValueCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = e.getValue(i);
                }
                intent.putExtra(e.getName(), values);
            } else if (e.getValueCount() > 0) {
                intent.putExtra(e.getName(), e.getValue(0));
            }
        }
        for (IntEntry e : peerIntent.getByteExtrasList()) {
            if (e.getArray()) {
                byte[] values = new byte[e.getValueCount()];
                for (int i = 0; i < values.length; i++) {
                    // Bytes travel as ints and are cast back, keeping the low 8 bits: -1 returns
                    // as -1, while 300 would become 44.
                    values[i] = (byte) e.getValue(i);
                }
                intent.putExtra(e.getName(), values);
            } else if (e.getValueCount() > 0) {
                intent.putExtra(e.getName(), (byte) e.getValue(0));
            }
        }
        for (IntEntry e : peerIntent.getCharExtrasList()) {
            if (e.getArray()) {
                char[] values = new char[e.getValueCount()];
                for (int i = 0; i < values.length; i++) {
                    // Chars travel as ints and the cast keeps the low 16 bits, so 'A' sent as 65
                    // comes back as 'A'.
                    values[i] = (char) e.getValue(i);
                }
                intent.putExtra(e.getName(), values);
            } else if (e.getValueCount() > 0) {
                intent.putExtra(e.getName(), (char) e.getValue(0));
            }
        }
        for (IntEntry e : peerIntent.getIntExtrasList()) {
            if (e.getArray()) {
                int[] values = new int[e.getValueCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = e.getValue(i);
                }
                intent.putExtra(e.getName(), values);
            } else if (e.getValueCount() > 0) {
                intent.putExtra(e.getName(), e.getValue(0));
            }
        }
        for (LongEntry e : peerIntent.getLongExtrasList()) {
            if (e.getArray()) {
                long[] values = new long[e.getValueCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = e.getValue(i);
                }
                intent.putExtra(e.getName(), values);
            } else if (e.getValueCount() > 0) {
                intent.putExtra(e.getName(), e.getValue(0));
            }
        }
        for (FloatEntry e : peerIntent.getFloatExtrasList()) {
            if (e.getArray()) {
                float[] values = new float[e.getValueCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = e.getValue(i);
                }
                intent.putExtra(e.getName(), values);
            } else if (e.getValueCount() > 0) {
                intent.putExtra(e.getName(), e.getValue(0));
            }
        }
        for (DoubleEntry e : peerIntent.getDoubleExtrasList()) {
            if (e.getArray()) {
                double[] values = new double[e.getValueCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = e.getValue(i);
                }
                intent.putExtra(e.getName(), values);
            } else if (e.getValueCount() > 0) {
                intent.putExtra(e.getName(), e.getValue(0));
            }
        }
        for (StringEntry e : peerIntent.getStringExtrasList()) {
            if (e.getArray()) {
                // Unlike the other types, a single string entry with no values still adds its
                // extra, with a null value, which matches how PeerIntent sends a null string.
                intent.putExtra(e.getName(), e.getValueList().toArray(new String[0]));
            } else {
                intent.putExtra(e.getName(), e.getValueCount() > 0 ? e.getValue(0) : null);
            }
        }
        for (StringEntry e : peerIntent.getCharSequenceExtrasList()) {
            // CharSequence entries have no array form; the cast selects the CharSequence overload
            // of putExtra, so the extra is stored as a CharSequence rather than a String.
            intent.putExtra(e.getName(), (CharSequence) (e.getValueCount() > 0 ? e.getValue(0) : null));
        }
        for (StringEntry e : peerIntent.getStringArrayListExtrasList()) {
            // Each entry becomes an ArrayList extra, which is empty when the entry has no values.
            intent.putStringArrayListExtra(e.getName(), new ArrayList<String>(e.getValueList()));
        }
        return intent;
    }

    @Override
    public String toString() {
        return "LocalIntent{" + mComponentType + " " + super.toString() + "}";
    }
}
