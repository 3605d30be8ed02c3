package com.lge.wmanClients.sendMediaFile.media;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most capacity entries; putting one more drops the entry that was used longest ago.
 * Null values are kept like any other.
 */
public class Cache<K, V> {

    private final LinkedHashMap<K, V> mMap;

    public Cache(final int capacity) {
        mMap = new LinkedHashMap<K, V>(capacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public boolean containKey(K key) {
        return mMap.containsKey(key);
    }

    public V get(K key) {
        return mMap.get(key);
    }

    public void put(K key, V value) {
        mMap.put(key, value);
    }
}
