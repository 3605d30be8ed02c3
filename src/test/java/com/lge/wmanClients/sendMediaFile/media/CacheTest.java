/*
 * Checks Cache's least-recently-used eviction and null values: with room for 2, reading /a.jpg
 * makes /b.jpg the oldest, so putting /c.jpg drops it; after a and then c are read, putting b
 * again drops a, and b's null value still counts as present.
 */
package com.lge.wmanClients.sendMediaFile.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Test
	public void fullCacheDropsTheLeastRecentlyUsedEntryAndKeepsNulls() {
		Cache<String, String> cache = new Cache<String, String>(2);
		cache.put("/a.jpg", "A");
		cache.put("/b.jpg", null);
		cache.get("/a.jpg");
		cache.put("/c.jpg", "C");

		assertFalse(cache.containKey("/b.jpg"));
		assertEquals("A", cache.get("/a.jpg"));
		assertEquals("C", cache.get("/c.jpg"));

		cache.put("/b.jpg", null);
		assertTrue(cache.containKey("/b.jpg"));
		assertNull(cache.get("/b.jpg"));
		assertFalse(cache.containKey("/a.jpg"));
	}
}
