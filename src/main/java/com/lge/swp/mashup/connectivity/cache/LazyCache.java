package com.lge.swp.mashup.connectivity.cache;

import com.lge.swp.mashup.connectivity.cache.filter.IFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of {@link ILazyCache} that provides ability to lazily set
 * the underlying {@link ICache}. Until a cache is set, lookups return null
 * or 0 and the cache is read-only.
 * 
 */
public class LazyCache implements ILazyCache {
	private ICache mCache;

	private IFilter mFilter;

	/**
	 * No cache until setCache. Until then reads give null or 0, and writes are refused.
	 */
	public LazyCache() {
		mCache = null;
		mFilter = null;
	}

	@Override
	public String getName() {
		return mCache != null ? mCache.getName() : "unknown";
	}

	/**
	 * Sets the underlying {@link ICache}
	 * <p>
	 * Note: this method is <b>not thread safe</b>
	 */
	@Override
	public void setCache(ICache cache) {
		// The identity check keeps a repeated set of the same cache from closing it.
		if (mCache != cache) {
			if (mCache != null) {
				// The replaced cache is closed here, so this wrapper owns whatever cache it holds.
				mCache.close();
			}
			mCache = cache;

			// A filter set before any cache was attached is applied to the late cache.
			if (mFilter != null && cache != null) {
				cache.setFilter(mFilter);
			}
		}
	}

	/**
	 * Get registered ICache . If not set, it may return null.
	 */
	@Override
	public ICache getCache() {
		return mCache;
	}

	/**
	 * Return the most inner ICache of this ICacheWrapper. If the inner
	 * {@link ICache} is also ICacheWrapper, then an {@link ICache} that the
	 * inner ICacheWrapper is wrapping will be returned recursively. Otherwise,
	 * the most inner ICache which is not-a-ICacheWrapper will be returned to
	 * the caller. If no cache has been set, null is returned.
	 * 
	 * @return the most inner {@link ICache}, not-a-wrapper.
	 */
	@Override
	public ICache extract() {
		return mCache instanceof ICacheWrapper ? ((ICacheWrapper) mCache).extract() : mCache;
	}

	@Override
	public void unloadCache() {
		if (mCache != null) {
			mCache.close();
		}

		// mFilter is kept and reapplied by the next setCache.
		mCache = null;
	}

	@Override
	public ICacheEntry getCacheEntry(String uri) throws IOException {
		return mCache != null ? mCache.getCacheEntry(uri) : null;
	}

	@Override
	public long getTimestamp(String uri) throws IOException {
		return mCache != null ? mCache.getTimestamp(uri) : 0;
	}

	@Override
	public InputStream get(String uri) throws IOException {
		return mCache != null ? mCache.get(uri) : null;
	}

	@Override
	public OutputStream put(String uri, long lastModified, long length) throws IOException {
		return mCache != null ? mCache.put(uri, lastModified, length) : null;
	}

	@Override
	public boolean remove(String uri) {
		return mCache != null ? mCache.remove(uri) : false;
	}

	@Override
	public void close() {
		if (mCache != null) {
			mCache.close();
		}
	}

	@Override
	public boolean isReadOnly() {
		// With no cache, report read-only so callers skip writing.
		return mCache != null ? mCache.isReadOnly() : true;
	}

	@Override
	public void setFilter(IFilter filter) {
		mFilter = filter;
		if (mCache != null) {
			mCache.setFilter(filter);
		}
	}

	@Override
	public IFilter getFilter() {
		// The stored filter is returned only while no cache is set.
		return mCache != null ? mCache.getFilter() : mFilter;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		LazyCache that = (LazyCache) o;
		// An unset LazyCache equals only another unset LazyCache. Otherwise equality is delegated to the
		// held cache.
		return mCache == null ? that.mCache == null : mCache.equals(that.mCache);
	}

	@Override
	public int hashCode() {
		return mCache != null ? mCache.hashCode() : 0;
	}
}
