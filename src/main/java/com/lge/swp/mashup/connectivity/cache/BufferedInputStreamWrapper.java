/*
 * Buffered input stream tagged as a cached input stream, so cache reads such as those from assets
 * can return it.
 */
package com.lge.swp.mashup.connectivity.cache;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BufferedInputStreamWrapper extends BufferedInputStream implements ICache.ICachedInputStream {

    public BufferedInputStreamWrapper(final InputStream in, final int size) {
        super(in, size);
    }

    public BufferedInputStreamWrapper(final InputStream in) {
        super(in);
    }
}
