/*
 * Wraps another ICache and keeps, in a HashMap, the full bytes and timestamp of entries whose
 * derived key the inherited match check accepts. Reads are served from memory when possible.
 * Otherwise they fall through to the wrapped cache and are copied into memory as the caller
 * streams them. Writes go to the wrapped cache and are mirrored into memory when their stream
 * closes. When the wrapped cache can be iterated, a background thread preloads its matching
 * entries at construction. All map access synchronizes on the map, and equals and hashCode
 * delegate to the innermost wrapped cache.
 */
package com.lge.swp.mashup.connectivity.cache;

import android.util.Log;

import com.lge.swp.mashup.connectivity.cache.filter.IFilter;
import com.lge.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MemCache is the especial cache data module. If the data in the cache is referenced frequently, the MemCache
 * pre-fetches the data and keeps it in memory.
 */
public class MemCache extends AbstractCache implements ICacheWrapper {
    static final String TAG = "MemCache";

    /**
     * The cache that holds the persistent copy; every read miss, write and removal is forwarded to
     * it.
     */
    private final ICache mCache;

    /**
     * Maps a derived key to its bytes and timestamp; the preload thread and stream close calls
     * write from other threads, so every access synchronizes on this map.
     */
    private final HashMap<String, CachedValue> mMemCache = new HashMap<String, CachedValue>();

    /**
     * The first match of this pattern is cut from an alias-resolved name to form the memory key; a
     * name with no match gets a null key and is neither served from nor stored into memory by get
     * and put.
     */
    private final Pattern mPattern;

    /**
     * The read-only flag is taken from the wrapped cache; preloading runs on its own thread, so
     * lookups made while it runs may miss memory and fall through to the wrapped cache.
     */
    public MemCache(final ICache cache, String re, IFilter filter) {
        super(cache.isReadOnly());
        mCache = cache;
        mPattern = Pattern.compile(re);
        setFilter(filter);
        if (cache instanceof Iterable<?>) {
            new Thread(new Runnable() {
                @SuppressWarnings({ "unchecked" })
                @Override
                public void run() {
                    // The unchecked cast relies on the Iterable check above and on the cache
                    // yielding ICacheEntry items.
                    preLoad(((Iterable<ICacheEntry>) cache).iterator(), cache.isReadOnly());
                }
            }).start();
        }
    }

    public MemCache(ICache cache, String re) {
        this(cache, re, null);
    }

    @Override
    public ICacheEntry getCacheEntry(String name) throws IOException {
        // A timestamp of 0 from memory or the wrapped cache means no entry, so null is returned;
        // otherwise the entry keeps this timestamp and the key for later reads.
        String key = getKey(name);
        long ts = getTimestampImpl(name, key);
        return ts != 0 ? new MemCacheEntry(name, key, ts) : null;
    }

    @Override
    public long getTimestamp(String name) throws IOException {
        return getTimestampImpl(name, getKey(name));
    }

    /**
     * Memory wins when the key has a stored value, so a value preloaded from a read-only cache
     * reports -1 here rather than the wrapped cache's timestamp.
     */
    private long getTimestampImpl(String name, String key) throws IOException {
        if (key != null) {
            CachedValue entry = getCached(key);
            if (entry != null)
                return entry.timestamp;
        }
        return mCache.getTimestamp(name);
    }

    private CachedValue getCached(String key) {
        synchronized (mMemCache) {
            return mMemCache.get(key);
        }
    }

    private void putCached(String key, CachedValue value) {
        synchronized (mMemCache) {
            mMemCache.put(key, value);
        }
    }

    @Override
    public InputStream get(String name) throws IOException {
        return getImpl(name, getKey(name));
    }

    /**
     * A memory hit is served from the byte array without touching the wrapped cache; on a miss the
     * wrapped stream is returned, wrapped for capture when match accepts the key, with its
     * timestamp read from the wrapped cache at open time.
     */
    private InputStream getImpl(String name, String key) throws IOException {
        InputStream is;
        byte[] bytes = null;
        if (key != null) {
            CachedValue entry = getCached(key);
            if (entry != null)
                bytes = entry.content;
        }
        if (bytes != null) {
            Log.v(TAG, "found " + key + " from memory cache");
            is = new ByteArrayInputStreamWrapper(bytes);
        } else {
            is = mCache.get(name);
            if (is != null && match(key, false)) {
                long ts = mCache.getTimestamp(name);
                is = new MemCacheInputStreamWrapper(key, ts, is);
            }
        }
        return is;
    }

    @Override
    public OutputStream put(String name, long timestamp, long size) throws IOException {
        // The wrapped cache is written first; a null stream from it is returned as is and nothing
        // is mirrored.
        OutputStream out = mCache.put(name, timestamp, size);
        if (out != null) {
            String key = getKey(name);
            if (key != null && match(key, false)) {
                out = new OutputStreamWrapper(key, timestamp, size, out);
            }
        }
        return out;
    }

    @Override
    public boolean remove(String name) {
        // The memory copy is dropped before the wrapped removal, and the returned result reflects
        // only the wrapped cache.
        String key = getKey(name);
        if (key != null) {
            synchronized (mMemCache) {
                mMemCache.remove(key);
            }
        }
        return mCache.remove(name);
    }

    @Override
    public void close() {
        mCache.close();
        // Memory is cleared after the wrapped cache closes, so no copy outlives it in this
        // wrapper.
        synchronized (mMemCache) {
            mMemCache.clear();
        }
    }

    @Override
    public String getName() {
        return "MemCache(" + mCache.getName() + ")";
    }

    @Override
    public boolean isReadOnly() {
        return mCache.isReadOnly();
    }

    /**
     * @see ICacheWrapper#getCache()
     */
    @Override
    public ICache getCache() {
        return mCache;
    }

    /**
     * @see ICacheWrapper#extract()
     */
    @Override
    public ICache extract() {
        // Unwraps recursively, so a chain of wrappers yields the innermost cache that is not
        // itself a wrapper.
        return (mCache instanceof ICacheWrapper) ? ((ICacheWrapper) mCache).extract() : mCache;
    }

    protected String getKey(String name) {
        if (name != null) {
            name = super.replaceAlias(name);
            Matcher m = mPattern.matcher(name);
            if (m.find()) {
                return m.replaceFirst("");
            }
        }
        return null;
    }

    /**
     * Each matching entry is read fully into memory and stored under the name the iterator
     * reports; a failure to open or read one entry is logged and the loop continues with the next.
     */
    private void preLoad(Iterator<? extends ICacheEntry> iterator, boolean readOnly) {
        while (iterator.hasNext()) {
            ICacheEntry entry = iterator.next();
            String key = entry.getName();
            if (match(key, false)) {
                Log.d(TAG, "preLoad " + key);
                try {
                    InputStream is = entry.getInputStream();
                    if (is != null) {
                        try {
                            // For a read-only source the timestamp is stored as -1 instead of
                            // being asked from the entry; the finally block closes the stream even
                            // when loading fails.
                            putCached(key, new CachedValue(readOnly ? -1L : entry.getTimestamp(),
                                    IOUtil.loadBytes(is)));
                        } finally {
                            is.close();
                        }
                    } else {
                        Log.w(TAG, "unable to open Inputstream for " + key);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "fail to preLoad " + key, e);
                }
            } else {
                Log.v(TAG, key + " is mismatched from the filter. ignore");
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares against the innermost cache: with another wrapper it uses that wrapper's
        // extract result, otherwise the object itself; hashCode delegates the same way so that
        // equal wrappers hash alike.
        return (o instanceof ICacheWrapper) ? mCache.equals(((ICacheWrapper) o).extract()) : mCache.equals(o);
    }

    @Override
    public int hashCode() {
        return mCache.hashCode();
    }

    /**
     * One memory copy: the timestamp reported for the key, which is -1 for values preloaded from a
     * read-only cache, and the full content bytes.
     */
    private static class CachedValue {
        long timestamp;
        byte[] content;

        CachedValue(long t, byte[] c) {
            timestamp = t;
            content = c;
        }
    }

    /**
     * The timestamp is fixed when the entry is created; reads go back through getImpl with the
     * stored key so they hit memory when possible, and updates go through put so they are mirrored
     * too.
     */
    class MemCacheEntry extends AbstractCacheEntry {
        final String mKey;
        final long mTimestamp;

        protected MemCacheEntry(String name, String key, long ts) {
            super(name);
            mKey = key;
            mTimestamp = ts;
        }

        @Override
        public long getTimestamp() throws IOException {
            return mTimestamp;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return MemCache.this.getImpl(mName, mKey);
        }

        @Override
        public OutputStream update(long timestamp, long size) throws IOException {
            return MemCache.this.put(mName, timestamp, size);
        }
    }

    /**
     * The memory copy is stored on close only when the caller read to the end of the stream.
     */
    private class MemCacheInputStreamWrapper extends InputStream {
        /**
         * Collects a copy of every byte returned by the wrapped stream, so a full read holds the
         * content in memory while it streams.
         */
        ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
        private final String mKey;
        private final long mTimestamp;
        private final InputStream mIn;
        /**
         * Set only when the wrapped stream reports -1, so close can tell a complete read from an
         * abandoned one.
         */
        private boolean mEof;

        MemCacheInputStreamWrapper(String key, long timestamp, InputStream in) {
            mKey = key;
            mTimestamp = timestamp;
            mIn = in;
        }

        public int available() throws IOException {
            return mIn.available();
        }

        public void close() throws IOException {
            // The wrapped stream is closed first; if that throws, nothing is stored, and a stream
            // closed before its end keeps no memory copy.
            mIn.close();
            if (!mEof)
                return;
            Log.d(TAG, "load into memory " + mKey + ", " + mBuffer.size() + " bytes");
            putCached(mKey, new CachedValue(mTimestamp, mBuffer.toByteArray()));
        }

        public boolean markSupported() {
            return false;
        }

        public int read() throws IOException {
            int aByte = mIn.read();
            if (aByte != -1)
                mBuffer.write(aByte);
            else
                mEof = true;
            return aByte;
        }

        /**
         * A zero-length read returns 0 and changes neither the copy nor the end flag.
         */
        public int read(byte[] buffer) throws IOException {
            int l = mIn.read(buffer);
            if (l > 0) {
                mBuffer.write(buffer, 0, l);
            } else if (l == -1) {
                mEof = true;
            }
            return l;
        }

        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            int l = mIn.read(buffer, byteOffset, byteCount);
            if (l > 0) {
                mBuffer.write(buffer, byteOffset, l);
            } else if (l == -1) {
                mEof = true;
            }
            return l;
        }
    }

    /**
     * Each write goes first to the in-memory buffer and then to the wrapped stream, so the buffer
     * holds exactly what was sent on.
     */
    private class OutputStreamWrapper extends OutputStream {
        ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
        private final String mKey;
        private final long mTimestamp;
        private final long mLength;
        private final OutputStream mOut;

        OutputStreamWrapper(String key, long timestamp, long length, OutputStream out) {
            mKey = key;
            mTimestamp = timestamp;
            mLength = length;
            mOut = out;
        }

        public void close() throws IOException {
            mOut.close();
            long size = mBuffer.size();
            // An expected size of -1 accepts any length; otherwise a mismatch, for example 90
            // bytes written when 100 were announced, is only logged and no memory copy is made,
            // while the wrapped stream has already been closed.
            if (mLength != -1L && mLength != size) {
                Log.w(TAG, "Invalid buffer size " + size + ", but expected " + mLength);
            } else {
                putCached(mKey, new CachedValue(mTimestamp, mBuffer.toByteArray()));
            }
        }

        public void flush() throws IOException {
            mOut.flush();
        }

        public void write(byte[] buffer) throws IOException {
            mBuffer.write(buffer);
            mOut.write(buffer);
        }

        public void write(byte[] buffer, int offset, int count) throws IOException {
            mBuffer.write(buffer, offset, count);
            mOut.write(buffer, offset, count);
        }

        public void write(int oneByte) throws IOException {
            mBuffer.write(oneByte);
            mOut.write(oneByte);
        }
    }
}
