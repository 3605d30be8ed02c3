package com.lge.swp.mashup.connectivity.cache;

/**
 * ICacheWrapper is an interface for wrapping any {@link ICache}.
 * 
 */
public interface ICacheWrapper extends ICache {
    /**
     * Return the {@link ICache} that this ICacheWrapper is wrapping.
     * 
     * @return the wrapped {@link ICache}.
     */
    public ICache getCache();

    /**
     * Return the most inner ICache of this ICacheWrapper. If the inner
     * {@link ICache} is also ICacheWrapper, then an {@link ICache} that the
     * inner ICacheWrapper is wrapping will be returned recursively. Otherwise,
     * the most inner ICache which is not-a-ICacheWrapper will be returned to
     * the caller.
     * 
     * @return the most inner {@link ICache}, not-a-wrapper.
     */
    public ICache extract();
}
