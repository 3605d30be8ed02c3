/*
 * Chains several caches behind one cache interface. mCaches keeps insertion order and rejects
 * duplicates. After each change, under the list lock, mCacheArray is rebuilt as a reversed copy,
 * so the most recently added cache is consulted first. Reads, put and key removal walk that array
 * without locking and use whichever snapshot was current. Removing a cache from the chain closes
 * it, and closing the chain closes every member.
 */
package com.lge.swp.mashup.connectivity.cache;

import com.lge.swp.mashup.connectivity.cache.filter.IFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ArrayCacheList extends AbstractCache implements ICacheList {
    static final String TAG = "ArrayCacheList";

    /**
     * Shared zero-length array used whenever the chain is empty.
     */
    final static ICache[] EMPTY = new ICache[0];

    private final ArrayList<ICache> mCaches = new ArrayList<ICache>();

    /**
     * Always replaced by a new array and never edited in place, so a reader holding the old
     * reference still sees a consistent list.
     */
    private ICache[] mCacheArray = EMPTY;

    public ArrayCacheList() {
        super(false);
    }

    public ArrayCacheList(IFilter filter) {
        super(false);
        setFilter(filter);
    }

    /**
     * Takes the other list's caches in their order and drops duplicates; the cache objects
     * themselves are shared with the other list.
     */
    public ArrayCacheList(ICacheList copy) {
        this();

        synchronized (mCaches) {
            for (ICache cache : copy.getList()) {
                if (!mCaches.contains(cache)) {
                    mCaches.add(cache);
                }
            }

            mCacheArray = toReverseArray();
        }
    }

    @Override
    public ICacheList add(ICache cache) {
        synchronized (mCaches) {
            if (!mCaches.contains(cache)) {
                mCaches.add(cache);
            }

            mCacheArray = toReverseArray();
        }

        return this;
    }

    @Override
    public ICacheList addAll(List<ICache> cacheList) {
        synchronized (mCaches) {
            for (ICache cache : cacheList) {
                if (!mCaches.contains(cache)) {
                    mCaches.add(cache);
                }
            }

            mCacheArray = toReverseArray();
        }

        return this;
    }

    @Override
    public ICacheList addAll(ICache[] caches) {
        synchronized (mCaches) {
            for (ICache cache : caches) {
                if (!mCaches.contains(cache)) {
                    mCaches.add(cache);
                }
            }

            mCacheArray = toReverseArray();
        }

        return this;
    }

    /**
     * Closes the cache only when it was actually in the chain; a cache that is not found is left
     * open and false is returned.
     */
    @Override
    public boolean remove(ICache oCache) {
        synchronized (mCaches) {
            if (mCaches.remove(oCache)) {
                oCache.close();

                mCacheArray = toReverseArray();
                return true;
            }
        }

        return false;
    }

    @Override
    public int getLength() {
        return mCaches.size();
    }

    /**
     * An index at or past the size returns null and closes nothing; a removed cache is closed
     * before it is returned.
     */
    @Override
    public ICache remove(int index) {
        synchronized (mCaches) {
            if (index < mCaches.size()) {
                final ICache removed = mCaches.remove(index);
                if (removed != null) {
                    removed.close();
                    mCacheArray = toReverseArray();
                }
                return removed;
            }
        }

        return null;
    }

    @Override
    public void removeAll() {
        synchronized (mCaches) {
            for (ICache internalCache : mCacheArray) {
                internalCache.close();
            }

            mCaches.clear();
            mCacheArray = EMPTY;
        }
    }

    @Override
    public List<ICache> getList() {
        return mCaches;
    }

    @Override
    public boolean contains(ICache cache) {
        return mCaches.contains(cache);
    }

    @Override
    public ICacheEntry getCacheEntry(String key) throws IOException {
        final ICache[] caches = mCacheArray;
        for (ICache iCache : caches) {
            final ICacheEntry entry = iCache.getCacheEntry(key);
            if (entry != null) {
                return entry;
            }
        }

        return null;
    }

    @Override
    public long getTimestamp(String key) throws IOException {
        final ICache[] caches = mCacheArray;
        for (ICache iCache : caches) {
            long timestamp = iCache.getTimestamp(key);
            if (timestamp != 0) {
                return timestamp;
            }
        }

        return 0;
    }

    @Override
    public InputStream get(String key) throws IOException {
        final ICache[] caches = mCacheArray;
        for (ICache iCache : caches) {
            InputStream is = iCache.get(key);
            if (is != null) {
                return is;
            }
        }

        return null;
    }

    /**
     * Only the write filter is checked. The first cache to hand back a stream receives the data;
     * read-only caches such as AssetsCache return null, so the search moves on. A key the filter
     * rejects yields null.
     */
    @Override
    public OutputStream put(String key, long timestamp, long lifeTimeMillis) throws IOException {
        if (match(key, false)) {
            final ICache[] caches = mCacheArray;
            for (ICache iCache : caches) {
                final OutputStream os = iCache.put(key, timestamp, lifeTimeMillis);
                if (os != null) {
                    return os;
                }
            }
        }

        return null;
    }

    /**
     * Unlike put, every cache is asked to drop the key, and the result is true if any of them did.
     */
    @Override
    public boolean remove(String key) {
        boolean removed = false;

        if (match(key, false)) {
            for (ICache iCache : mCacheArray) {
                removed |= iCache.remove(key);
            }
        }

        return removed;
    }

    @Override
    public void close() {
        removeAll();
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Copies the list and swaps elements from both ends toward the middle. For [A, B, C],
     * hafeLength is 1, so A and C swap and B stays, giving [C, B, A]. Every caller holds the
     * mCaches lock.
     */
    private ICache[] toReverseArray() {
        final int length = mCaches.size();
        ICache[] array;
        if (length > 0) {
            array = mCaches.toArray(new ICache[length]);
            final int hafeLength = length / 2;
            for (int i = 0; i < hafeLength; i++) {
                ICache temp = array[length - i - 1];
                array[length - i - 1] = array[i];
                array[i] = temp;
            }
        } else {
            array = EMPTY;
        }

        return array;
    }
}
