/*
 * Exposes the entries of one open zip archive as a read-only cache keyed by alias. An alias passes
 * through replaceAlias, then its first regex match is stripped to form the entry name looked up in
 * the archive. get, getTimestamp and getCacheEntry all resolve through getZipEntry, while
 * iteration wraps every archive entry directly. put, update and remove refuse writes, and close
 * closes the ZipFile that every entry and stream here reads from.
 */
package com.lge.swp.mashup.connectivity.cache;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipCache extends AbstractCache implements Iterable<ICache.ICacheEntry> {
    private static final String TAG = "ZipCache";
    private final ZipFile mZipFile;
    private final Pattern mPattern;

    public ZipCache(ZipFile zipFile, String regex) {
        super(true);
        mZipFile = zipFile;
        mPattern = Pattern.compile(regex);
    }

    @Override
    public ICache.ICacheEntry getCacheEntry(String alias) throws IOException {
        ZipEntry zipEntry = getZipEntry(alias);
        return zipEntry != null ? new ZipCacheEntry(zipEntry) : null;
    }

    @Override
    public long getTimestamp(String alias) throws IOException {
        // Gives -1 when the alias maps to an existing entry and 0 otherwise; the entry's recorded
        // time is reported only by ZipCacheEntry.
        ZipEntry zipEntry = getZipEntry(alias);
        if (zipEntry != null) {
            Log.d(TAG, "getTimestamp " + alias);
            return -1L;
        }
        return 0;
    }

    @Override
    public InputStream get(String alias) throws IOException {
        ZipEntry zipEntry = getZipEntry(alias);
        if (zipEntry != null) {
            Log.d(TAG, "get " + alias);
            // Unlike ZipCacheEntry.getInputStream, this stream is wrapped in InputStreamWrapper.
            return new InputStreamWrapper(mZipFile.getInputStream(zipEntry));
        }
        return null;
    }

    @Override
    public OutputStream put(String alias, long timestamp, long length)
            throws IOException {
        return null;
    }

    @Override
    public boolean remove(String key) {
        return false;
    }

    @Override
    public void close() {
        try {
            // A close failure is logged rather than thrown, as close declares no exception.
            mZipFile.close();
        } catch (IOException e) {
            Log.w(TAG, "fail to close the ZipFile " + mZipFile.getName(), e);

        }
    }

    @Override
    public String getName() {
        return mZipFile.getName();
    }

    protected String getEntryName(String alias) {
        if (alias != null) {
            alias = replaceAlias(alias);
            Matcher matcher = mPattern.matcher(alias);
            if (matcher.find()) {
                return matcher.replaceFirst("");
            }
        }
        return null;
    }

    protected ZipEntry getZipEntry(String alias) {
        String entryName = getEntryName(alias);
        // ZipFile.getEntry returns null for a name not in the archive, so an unmatched alias and a
        // missing entry both end as null.
        return entryName != null ? mZipFile.getEntry(entryName) : null;
    }

    @Override
    public Iterator<ICache.ICacheEntry> iterator() {
        return new ZipIterator(mZipFile.entries());
    }

    /**
     * Adapts the archive's entry enumeration; each next call builds a fresh entry wrapper, and
     * remove always throws.
     */
    class ZipIterator implements Iterator<ICache.ICacheEntry> {
        final Enumeration<? extends ZipEntry> mEntries;

        ZipIterator(Enumeration<? extends ZipEntry> entries) {
            mEntries = entries;
        }

        @Override
        public boolean hasNext() {
            return mEntries.hasMoreElements();
        }

        @Override
        public ICache.ICacheEntry next() {
            return new ZipCacheEntry(mEntries.nextElement());
        }

        @Override
        public void remove() {
            Log.w(TAG, "remove is not supported ");
            throw new UnsupportedOperationException("setValue is not supported ");
        }
    }

    class ZipCacheEntry implements ICache.ICacheEntry {
        final ZipEntry mEntry;

        ZipCacheEntry(ZipEntry entry) {
            mEntry = entry;
        }

        @Override
        public String getName() {
            return mEntry.getName();
        }

        @Override
        public String getCacheName() {
            return ZipCache.this.getName();
        }

        @Override
        public long getTimestamp() {
            // ZipEntry.getTime returns -1 when the archive records no time for the entry.
            return mEntry.getTime();
        }

        @Override
        public InputStream getInputStream() {
            // Open failures are logged and turned into null, so callers must check the result.
            try {
                return mZipFile.getInputStream(mEntry);
            } catch (IOException e) {
                Log.w(TAG, "fail to open inputstream for " + mEntry.getName(),
                        e);
                return null;
            }
        }

        @Override
        public OutputStream update(long timestamp, long length)
                throws IOException {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two caches are equal when their archives have the same file name, whatever their
        // patterns; hashCode uses that same name to stay consistent.
        if (o instanceof ZipCache) {
            ZipCache other = (ZipCache) o;
            return other.mZipFile.getName().equals(mZipFile.getName());
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return mZipFile.getName().hashCode();
    }
}
