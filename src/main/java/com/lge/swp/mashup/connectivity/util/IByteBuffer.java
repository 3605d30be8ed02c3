/*
 * Exposes a byte store as a pair of streams, plus close for the store.
 */
package com.lge.swp.mashup.connectivity.util;

import java.io.InputStream;
import java.io.OutputStream;

public interface IByteBuffer
{
    InputStream getInputStream();

    OutputStream getOutputStream();

    void close();
}
