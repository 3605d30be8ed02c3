/*
 * Exercises IntKeyModMap with keys that collide and force resizes, then checks that clear empties
 * both lookups and the key set. It also checks that LongValueHashMap and IntValueHashMap compare
 * and hash by their mappings, not by their table capacity.
 */
package com.lge.util.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The int-keyed map behind the phone's error messages (ErrorResponse.STATUS_MESSAGE).
 */
@RunWith(RobolectricTestRunner.class)
public class IntKeyModMapTest {
	@Test
	public void keysInOneBucketAndAcrossResizesStayFound() {
		IntKeyModMap<String> map = new IntKeyModMap<String>();
		// 16 apart share a bucket of the first table; 40 entries resize it twice; negative keys too
		for (int i = -20; i < 20; i++) {
			map.put(i * 16, "v" + i);
		}
		assertEquals(40, map.size());
		for (int i = -20; i < 20; i++) {
			assertEquals("v" + i, map.get(i * 16));
		}
		// Key 48 is i = 3, so put returns the value it replaces, "v3", and the size stays 40 until
		// the remove below drops it to 39.
		assertEquals("v3", map.put(48, "w"));
		assertEquals("w", map.get(48));
		assertEquals("w", map.remove(48));
		assertNull(map.get(48));
		assertEquals(39, map.size());
	}

	@Test
	public void clearedKeysAreNoLongerFound() {
		IntKeyModMap<String> map = new IntKeyModMap<String>();
		map.put(404, "Not Found");
		assertEquals(1, map.keySet().size());
		map.clear();
		assertFalse(map.containsKey(404));
		assertEquals(0, map.keySet().size());
	}

	@Test
	public void valueMapsWithTheSameMappingsAreEqualWhateverTheirCapacity() {
		LongValueHashMap<String> small = new LongValueHashMap<String>();
		// Built with capacity 64 and load factor 0.75, against the default capacity of small, so
		// equals and hashCode must not depend on table size.
		LongValueHashMap<String> large = new LongValueHashMap<String>(64, 0.75f);
		small.put("a", 1L);
		large.put("a", 1L);
		assertEquals(small, large);
		assertEquals(small.hashCode(), large.hashCode());

		IntValueHashMap<String> smallInts = new IntValueHashMap<String>();
		IntValueHashMap<String> largeInts = new IntValueHashMap<String>(64, 0.75f);
		smallInts.put("a", 1);
		largeInts.put("a", 1);
		assertEquals(smallInts, largeInts);
		assertEquals(smallInts.hashCode(), largeInts.hashCode());
	}
}
