/*
 * Encodes a Bundle that holds one extra of each scalar and array kind with
 * PeerForAndroidWear.toByteArrayFromBundle. It decodes the bytes with BundleMessage.fromByteArray
 * into a fresh Bundle and checks that each of the sixteen keys comes back with its type and value.
 */
package com.lge.watch.androidwear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.lge.watch.androidwear.protocols.BundleMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleMessageTest {
    @Test
    public void everyExtraKindSurvivesTheRoundTrip() throws Exception {
        Bundle in = new Bundle();
        // The values are picked to catch lossy encodings: a negative byte, a char outside ASCII, a
        // long that needs more than 32 bits, and negative numbers inside arrays.
        in.putBoolean("z", true);
        in.putByte("b", (byte) -3);
        in.putChar("c", 'ㅎ');
        in.putDouble("d", 2.5);
        in.putFloat("f", 1.5f);
        in.putInt("i", -7);
        in.putLong("l", 1L << 40);
        in.putString("s", "text");
        in.putBooleanArray("za", new boolean[]{true, false});
        in.putByteArray("ba", new byte[]{1, 2, 3});
        in.putCharArray("ca", new char[]{'a', 'Z'});
        in.putDoubleArray("da", new double[]{0.25, -1});
        in.putFloatArray("fa", new float[]{3f});
        in.putIntArray("ia", new int[]{4, 5});
        in.putLongArray("la", new long[]{6L});
        in.putStringArray("sa", new String[]{"x", "y"});

        Bundle out = new Bundle();
        BundleMessage.fromByteArray(out, PeerForAndroidWear.toByteArrayFromBundle(in));

        // Comparing the key sets catches any extra key the decoder adds, which the per-key reads
        // below never look at.
        assertEquals(in.keySet(), out.keySet());
        assertEquals(true, out.getBoolean("z"));
        assertEquals(-3, out.getByte("b"));
        assertEquals('ㅎ', out.getChar("c"));
        // A delta of 0 demands the exact floating-point value back, not merely a close one.
        assertEquals(2.5, out.getDouble("d"), 0);
        assertEquals(1.5f, out.getFloat("f"), 0);
        assertEquals(-7, out.getInt("i"));
        assertEquals(1L << 40, out.getLong("l"));
        assertEquals("text", out.getString("s"));
        assertArrayEquals(new boolean[]{true, false}, out.getBooleanArray("za"));
        assertArrayEquals(new byte[]{1, 2, 3}, out.getByteArray("ba"));
        assertArrayEquals(new char[]{'a', 'Z'}, out.getCharArray("ca"));
        assertArrayEquals(new double[]{0.25, -1}, out.getDoubleArray("da"), 0);
        assertArrayEquals(new float[]{3f}, out.getFloatArray("fa"), 0);
        assertArrayEquals(new int[]{4, 5}, out.getIntArray("ia"));
        assertArrayEquals(new long[]{6L}, out.getLongArray("la"));
        assertArrayEquals(new String[]{"x", "y"}, out.getStringArray("sa"));
    }
}
