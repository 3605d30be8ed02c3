/*
 * Wraps a source stream so that every byte a caller reads is also copied to a target output
 * stream. Bytes read are collected in a fixed-size buffer. Each time the buffer fills, it is
 * written whole to the target and a fresh array is allocated. close writes the partly filled
 * remainder before closing the target. Bytes reach the target only when the caller reads them, so
 * source data never read is never copied.
 */
package com.lge.swp.mashup.connectivity.util;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * InputStream으로 부터 읽어 OutputStream으로 전달한다.
 */
public class ChainedInputStream extends InputStream
{
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private final int mBufferSize;
    private final InputStream mSource;
    private final OutputStream mTarget;

    private byte[] mBuffer;
    /**
     * Count of bytes in mBuffer not yet written to the target; it is always below mBufferSize once
     * a putBuffer call returns.
     */
    private int mIndex = 0;

    public ChainedInputStream(InputStream s, OutputStream t, int bufferSize)
    {
        mSource = s;
        mTarget = t;

        mBufferSize = bufferSize;

        mBuffer = new byte[bufferSize];
    }

    public ChainedInputStream(InputStream s, OutputStream t)
    {
        this(s, t, DEFAULT_BUFFER_SIZE);
    }

    @Override
    public int available() throws IOException
    {
        return mSource.available();
    }

    @Override
    public void close() throws IOException
    {
        mSource.close();
        // Only the first mIndex bytes are pending; every full buffer was already written by
        // putBuffer.
        if(mIndex > 0) mTarget.write(mBuffer, 0, mIndex);
        mTarget.close();
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int length) throws IOException
    {
        int size = mSource.read(buffer, offset, length);
        // A count of 0, or -1 at end of stream, copies nothing to the target.
        if(size > 0) putBuffer(buffer, offset, size);
        return size;
    }

    @Override
    public int read() throws IOException
    {
        final int value = mSource.read();
        if(value != -1) putBuffer((byte)(value & 0xFF));
        return value;
    }

    /**
     * Copies the bytes in pieces that fit the buffer, writing each full buffer on the way.
     * Example: bufferSize 8192, mIndex 8000, length 500. The first pass copies 192 bytes, fills
     * the buffer and writes it. The second pass copies the remaining 308, leaving mIndex at 308.
     * The strict remains > rest test sends a piece that exactly fills the buffer to the else
     * branch, so it is written at once.
     */
    private void putBuffer(byte[] buffer, int offset, int length) throws IOException
    {
        int count = 0;
        while(count < length)
        {
            int remains = mBufferSize - mIndex; // remains in buffer
            int rest = length - count;
            if(remains > rest)
            {
                System.arraycopy(buffer, offset + count, mBuffer, mIndex, rest);
                count += rest;
                mIndex += rest;
            }
            else
            {
                System.arraycopy(buffer, offset + count, mBuffer, mIndex, remains);
                count += remains;
                mTarget.write(mBuffer);
                mBuffer = new byte[mBufferSize];
                mIndex = 0;
            }
        }
    }

    private void putBuffer(byte aByte) throws IOException
    {
        mBuffer[mIndex++] = aByte;

        if(mIndex == mBufferSize)
        {
            mTarget.write(mBuffer);
            mBuffer = new byte[mBufferSize];
            mIndex = 0;
        }
    }
}
