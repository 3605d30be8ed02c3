/*
 * In-memory byte stream tagged as a cached input stream for cache reads.
 */
package com.lge.swp.mashup.connectivity.cache;

import java.io.ByteArrayInputStream;

public class ByteArrayInputStreamWrapper extends ByteArrayInputStream implements ICache.ICachedInputStream {
    public ByteArrayInputStreamWrapper(final byte[] buf) {
        super(buf);
    }
}
