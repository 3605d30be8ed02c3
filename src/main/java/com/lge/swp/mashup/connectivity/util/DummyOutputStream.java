package com.lge.swp.mashup.connectivity.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream that discards everything written to it.
 */
public class DummyOutputStream extends OutputStream
{
    /**
     * OutputStream's array writes call this per byte, so everything is dropped.
     */
    @Override
    public void write(int oneByte) throws IOException
    {

    }
}
