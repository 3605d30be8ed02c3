package com.lge.swp.mashup.connectivity.cache;

import java.util.List;

/**
 * Extension of the {@link ICache} interface to include new methods for
 * managing lists of ICaches.
 *
 */

public interface ICacheList extends ICache {
	/**
	 * Add a specific cache to the ICache list.  The order of caches in this
	 * is used when the caches are searched based in lookup.
	 * 
	 * @return this list
	 */
	public ICacheList add(ICache cache);

	/**
	 * Add all of the caches from the list.
	 * 
	 * @return this list
	 */
	public ICacheList addAll(List<ICache> caches);

	/**
	 * Add all of the caches from the array.
	 * 
	 * @return this list
	 */
	public ICacheList addAll(ICache[] caches);

	/**
	 * Remove the cache from the list.
	 * 
	 * @return true if successfully removed
	 */
	public boolean remove(ICache cache);

	/**
	 * Remove a cache from the specified index.
	 * 
	 * @param index a position of a removed cache.
	 * @return a removed cache
	 */
	public ICache remove(int index);

	/**
	 * Remove all of the caches from this list.
	 */
	public void removeAll();

	/**
	 * Check to see if the cache exists in the list.
	 * 
	 * @return true if the cache is a member of this list.
	 */
	public boolean contains(ICache cache);

	/**
	 * Returns the size of this list.
	 * 
	 * @return an integer representing the size of this {@code ICacheList}.
	 */
	public int getLength();

	/**
	 * Returns the caches of this list.
	 * 
	 * @return a {@code List<ICache>} of caches that are members of this
	 *         {@code ICacheList}.
	 */
	public List<ICache> getList();
}
