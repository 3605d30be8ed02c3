package com.lge.swp.mashup.connectivity.cache;

import com.lge.swp.mashup.connectivity.util.DummyOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link ICache} that stores nothing. Lookups return null or 0, and data
 * written through {@link #put(String, long, long)} is discarded.
 * 
 */
public class DummyCache extends AbstractCache {
	/**
	 * Static instance of DummyCache.
	 */
	public static DummyCache sInstance = new DummyCache();

	/**
	 * Not read-only, so callers will try to write; see put.
	 */
	public DummyCache() {
		super(false);
	}

	@Override
	public ICacheEntry getCacheEntry(String uri) throws IOException {
		return null;
	}

	@Override
	public long getTimestamp(String uri) {
		return 0;
	}

	@Override
	public InputStream get(String uri) {
		return null;
	}

	@Override
	public OutputStream put(String uri, long lastModified, long length) {
		// A new stream for each call. Every byte is discarded, and lookups never find it.
		return new DummyOutputStream();
	}

	@Override
	public boolean remove(String uri) {
		return false;
	}

	@Override
	public void close() {
		// Nothing to do.
	}

	@Override
	public String getName() {
		return "DummyCache";
	}
}
