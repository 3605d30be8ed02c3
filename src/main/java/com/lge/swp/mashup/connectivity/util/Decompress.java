/*
 * Gunzips a byte array or stream. decompress passes the inflating stream, with a 1024-byte
 * inflater buffer, to IOUtil.loadString as UTF-8. decompressToStream wraps the bytes from
 * IOUtil.loadBytes in a new ByteArrayInputStream. GZIPInputStream reads the gzip header when
 * constructed, so input without a valid header fails with IOException during the call.
 */
package com.lge.swp.mashup.connectivity.util;

import com.lge.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class Decompress
{
    private static final int BUFFER_SIZE = 0x400;

    public static String decompress(byte[] compressed) throws IOException
    {
        return decompress(new ByteArrayInputStream(compressed));
    }

    public static String decompress(InputStream is) throws IOException
    {
        return IOUtil.loadString(new GZIPInputStream(is, BUFFER_SIZE), "UTF-8");
    }

    public static InputStream decompressToStream(byte[] compressed) throws IOException
    {
        return decompressToStream(new ByteArrayInputStream(compressed));
    }

    public static InputStream decompressToStream(InputStream is) throws IOException
    {
        byte[] data = IOUtil.loadBytes(new GZIPInputStream(is));
        return new ByteArrayInputStream(data);
    }
}
