/*
 * Wraps another ICache and forwards reads, removal and closing to it, changing two behaviours. A
 * nonzero timestamp for a key that passes the filter is reported as -1. Writes through put or an
 * entry's update are allowed only for such keys and only when this wrapper is not read-only.
 * Entries are wrapped so they follow the same rules, and equality and hashing defer to the wrapped
 * cache.
 */
package com.lge.swp.mashup.connectivity.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HardCache is an implementation of {@link ICache} that wraps {@link #mCache}.
 * Entries whose key matches the filter report a timestamp of -1, and only
 * such entries can be written.
 * 
 */
public class HardCache extends AbstractCache implements ICacheWrapper {
	private final ICache mCache;

	private final boolean mAutoClose;

	class HardCacheEntry implements ICacheEntry {
		final ICacheEntry mEntry;

		HardCacheEntry(ICacheEntry entry) {
			mEntry = entry;
		}

		@Override
		public String getName() {
			return mEntry.getName();
		}

		@Override
		public String getCacheName() {
			return HardCache.this.getName();
		}

		@Override
		public long getTimestamp() throws IOException {
			String uri = mEntry.getName();
			long timestamp = mEntry.getTimestamp();
			// Example: 5000 for a matching name becomes -1; 0 stays 0, so an absent entry still
			// reads as absent.
			return timestamp != 0 && match(uri, false) ? -1 : timestamp;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return mEntry.getInputStream();
		}

		@Override
		public OutputStream update(long lastModified, long length) throws IOException {
			return isReadOnly() || !match(mEntry.getName(), false) ? null : mEntry.update(
					lastModified, length);
		}
	}

	public HardCache(ICache cache, boolean autoClose) {
		// The read-only flag is captured once, from the wrapped cache at construction.
		super(cache.isReadOnly());
		mCache = cache;
		mAutoClose = autoClose;
	}

	@Override
	public ICacheEntry getCacheEntry(String uri) throws IOException {
		ICacheEntry entry = mCache.getCacheEntry(uri);
		return entry != null ? new HardCacheEntry(entry) : null;
	}

	@Override
	public long getTimestamp(String uri) throws IOException {
		long timestamp = mCache.getTimestamp(uri);
		return timestamp != 0 && match(uri, false) ? -1 : timestamp;
	}

	@Override
	public InputStream get(String uri) throws IOException {
		return mCache.get(uri);
	}

	@Override
	public OutputStream put(String uri, long lastModified, long length) throws IOException {
		return isReadOnly() || !match(uri, false) ? null : mCache.put(uri, lastModified, length);
	}

	@Override
	public boolean remove(String uri) {
		return mCache.remove(uri);
	}

	@Override
	public void close() {
		// Without autoClose the wrapped cache stays open, so it can be shared with other users.
		if (mAutoClose) {
			mCache.close();
		}
	}

	@Override
	public String getName() {
		return "Hard" + mCache.getName();
	}

	@Override
	public ICache getCache() {
		return mCache;
	}

	@Override
	public ICache extract() {
		// Unwraps recursively through nested wrappers down to the first cache that is not an
		// ICacheWrapper.
		return mCache instanceof ICacheWrapper ? ((ICacheWrapper) mCache).extract() : mCache;
	}

	@Override
	public boolean equals(Object o) {
		// Compares the wrapped cache with the other side's innermost cache, or with the other
		// object directly, so a HardCache equals the bare cache it wraps; hashCode agrees by using
		// the wrapped cache's hash.
		return o instanceof ICacheWrapper ? mCache.equals(((ICacheWrapper) o).extract())
				: mCache.equals(o);
	}

	@Override
	public int hashCode() {
		return mCache.hashCode();
	}
}
