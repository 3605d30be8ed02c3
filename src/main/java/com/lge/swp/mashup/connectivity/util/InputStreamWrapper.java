/*
 * Presents a prefix array, then the wrapped stream, then a suffix array as one continuous input
 * stream; a null array counts as empty. Prefix and suffix bytes come from indexes that advance as
 * they are read. mEOS records that the wrapped stream has returned -1, so it is not read again. -1
 * is returned only after the suffix is used up too. A bulk read never crosses a boundary: a call
 * that starts in the prefix returns only prefix bytes.
 */
package com.lge.swp.mashup.connectivity.util;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamWrapper extends InputStream
{
    private final byte[] mPrefix;
    private final byte[] mSuffix;

    private final int mPrefixLength;
    private final int mSuffixLength;

    private int mPrefixIndex;
    private int mSuffixIndex;

    private boolean mEOS = false;

    private final InputStream mInputStream;

    public InputStreamWrapper(byte[] prefix, InputStream is, byte[] suffix)
    {
        mPrefix = prefix;
        mSuffix = suffix;

        mPrefixIndex = 0;
        mSuffixIndex = 0;

        mPrefixLength = prefix != null ? prefix.length : 0;
        mSuffixLength = suffix != null ? suffix.length : 0;
        mInputStream = is;
    }

    @Override
    public int read() throws IOException
    {
        int value;
        if(mPrefixIndex < mPrefixLength)
        {
            // Masking makes bytes 0x80 to 0xFF come back as 128 to 255, not as negatives that
            // could look like end of stream.
            value = mPrefix[mPrefixIndex++] & 0xFF;
        }
        else
        {
            value = -1;

            if(!mEOS) value = mInputStream.read();

            if(value == -1)
            {
                mEOS = true; // EOS check

                if(mSuffixIndex < mSuffixLength)
                    value = mSuffix[mSuffixIndex++] & 0xFF;
            }
        }

        return value;
    }

    @Override
    public int read(byte[] buffer) throws IOException
    {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        int count;

        if(mPrefixIndex < mPrefixLength)
        {
            int remains = mPrefixLength - mPrefixIndex;
            // Example: prefix length 5, index 2, length 10 gives count 3; the next call moves on
            // to the stream.
            count = remains < length ? remains : length;
            System.arraycopy(mPrefix, mPrefixIndex, buffer, offset, count);
            mPrefixIndex += count;
        }
        else
        {
            count = -1;

            if(!mEOS) count = mInputStream.read(buffer, offset, length);

            // The call that first sees end of stream returns suffix bytes instead of -1.
            if(count == -1)
            {
                mEOS = true;

                if(mSuffixIndex < mSuffixLength)
                {
                    int remains = mSuffixLength - mSuffixIndex;
                    count = remains < length ? remains : length;
                    System.arraycopy(mSuffix, mSuffixIndex, buffer, offset, count);
                    mSuffixIndex += count;
                }
            }
        }

        return count;
    }

    @Override
    public int available() throws IOException
    {
        // Only the current part is counted: the suffix is not included while the wrapped stream is
        // still open.
        int available;
        if(mPrefixIndex < mPrefixLength)
            available = mPrefixLength - mPrefixIndex;
        else if(mEOS)
            available = mSuffixLength - mSuffixIndex;
        else
            available = mInputStream.available();

        return available;
    }

    @Override
    public void close() throws IOException
    {
        // Only the wrapped stream is closed; the prefix and suffix positions stay as they were.
        mInputStream.close();
    }
}
