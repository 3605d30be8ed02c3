package com.lge.swp.mashup.connectivity.cache;

/**
 * {@link ICacheWrapper} whose underlying storage ({@link ICache}) can be
 * set/reset after creation.
 * {@link #setCache(ICache)} and {@link #unloadCache()}
 * provide capabilities to set/reset underlying {@link ICache}.
 *
 */
public interface ILazyCache extends ICacheWrapper{

	/**
	 * In LazyCache, a different cache closes the previous one, and null leaves none set.
	 */
	public void setCache(ICache cache);

	/**
	 * Closes the current cache and leaves none set.
	 */
	public void unloadCache();
}
