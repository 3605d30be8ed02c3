package com.lge.swp.mashup.connectivity.cache;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * InputStreamWrapper is a helper class of {@link ICache.ICachedInputStream}. This will
 * work as a wrapper class which wraps the {@link InputStream}.
 * 
 */
public class InputStreamWrapper extends FilterInputStream implements ICache.ICachedInputStream {
    /**
     * Any wrapped stream is reported as locally stored.
     */
    protected InputStreamWrapper(InputStream in) {
        super(in);
    }
}
