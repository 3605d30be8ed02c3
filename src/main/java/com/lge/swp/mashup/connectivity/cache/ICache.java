package com.lge.swp.mashup.connectivity.cache;

import com.lge.swp.mashup.connectivity.cache.filter.IFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ICache is an interface to provide the caching interface.
 * 
 */
public interface ICache {
	/**
	 * ICacheEntry is an interface for accessing a single cache entry.
	 * 
	 */
	public interface ICacheEntry {

		/**
		 * Get the key of this cache.
		 * 
		 * @return the key of this cache.
		 */
		public String getName();

		/**
		 * Name of the cache that holds this entry, e.g. "HardDiskCache" for a HardCache entry
		 * wrapping a DiskCache. Timestamps follow the same 0 / -1 rules as ICache.getTimestamp.
		 * Implementations may return null from put and update for keys the filter rejects, and may
		 * hand back a stream that discards data.
		 */
		public String getCacheName();

		/**
		 * Get the time of the most recent cache modification.
		 * 
		 * @return the time this cache was last modified in ms since epoch. >0
		 *         means valid timestamp,<BR>
		 *         0 means invalid timestamp(noone wants to use this timestamp)
		 *         <BR>
		 *         -1 means a special timestamp for wildcard timestamp which
		 *         indicates that this cache is same to the server.
		 */
		public long getTimestamp() throws IOException;

		/**
		 * Get an {@code InputStream} for this cache. <BR>
		 * Returned InputStream may implement {@link ICachedInputStream}.
		 * {@link ICachedInputStream} means locally-stored stream.
		 * 
		 * @return an {@code InputStream} for this cache.
		 */
		public InputStream getInputStream() throws IOException;

		/**
		 * Get an {@code OutputStream} that will update the cache with the
		 * contents from the stream. The resulting cache will be saved
		 * permanently when entire data is written. If this cache is read-only,
		 * then this method returns null to caller.
		 * 
		 * @return an {@code OutputStream}.
		 */

		public OutputStream update(long lastModified, long length) throws IOException;

	}

	/**
	 * This marker interface'll be used to determine whether stream is
	 * locally-stored.
	 * 
	 */
	public interface ICachedInputStream {
	}

	/**
	 * Returns true if {@link #put(String, long, long)} ((and its variants)) will
	 * not write to the cache. This method is usually called to determine whether
	 * any modifications to the cache will be allowed.
	 * 
	 * @return true if {@link #put(String, long, long)} ((and its variants)) is
	 *         not allowed.
	 */
	public boolean isReadOnly();

	/**
	 * Set an appropriate filter to this cache.
	 * 
	 * @param filter
	 *            a filter
	 */
	public void setFilter(IFilter filter);

	/**
	 * Get a filter assigned to this cache.
	 * 
	 * @return an IFilter
	 */
	public IFilter getFilter();

	/**
	 * Get an {@code ICacheEntry} for the uri.
	 * 
	 * @param uri
	 *            key
	 * @return ICacheEntry for this cache, or null if there is none
	 */
	public ICacheEntry getCacheEntry(String uri) throws IOException;

	/**
	 * Get the time of the most recent cache modification.
	 * 
	 * @return the time this cache was last modified in ms since epoch. >0 means
	 *         valid timestamp,<BR>
	 *         0 means invalid timestamp(noone wants to use this timestamp)<BR>
	 *         -1 means a special timestamp for wildcard timestamp which
	 *         indicates that this cache is same to the server.
	 */
	public long getTimestamp(String uri) throws IOException;

	/**
	 * Get an {@code InputStream} for this cache. The uri does not need to match
	 * the filter.
	 * 
	 * @param uri
	 *            key
	 * @return an {@code InputStream} for this cache.
	 */
	public InputStream get(String uri) throws IOException;

	/**
	 * Get an {@code OutputStream} that will update the cache with the contents
	 * from the stream. The resulting cache will be saved permanently when
	 * entire data is written. If this cache is read-only, then this method
	 * returns null to caller.
	 * 
	 * @param uri
	 *            a source url
	 * @param lastModified
	 *            an expected modified time of this cache
	 * @param length
	 *            an expected file size of this cache
	 * @return an {@code OutputStream}.
	 */
	public OutputStream put(String uri, long lastModified, long length) throws IOException;

	/**
	 * Remove the local cache entry for the uri, without filtering
	 * determination.
	 * 
	 * @return true if the cache entry has been removed successfully.
	 *         Otherwise, false.
	 */
	public boolean remove(String uri);

	/**
	 * Get the name of this cache
	 * 
	 * @return the name of this cache
	 */
	public String getName();

	/**
	 * Release all allocated resources to this cache.
	 */
	public void close();
}
