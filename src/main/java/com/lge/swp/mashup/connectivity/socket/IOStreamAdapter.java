/*
 * Presents a fixed-length byte stream arriving over a socket connection as an InputStream. The
 * adapter registers itself as a message consumer. onDataReceived writes incoming bytes into a
 * paged buffer until mLength bytes have arrived, then flushes and unregisters. Reads pull from the
 * same buffer and are also capped at mLength. When an OutputStream is supplied, the buffer is a
 * chain built on it instead of a plain paged buffer.
 */
package com.lge.swp.mashup.connectivity.socket;

import android.util.Log;

import com.lge.swp.mashup.connectivity.util.IByteBuffer;
import com.lge.swp.mashup.connectivity.util.PagedByteBuffer;
import com.lge.swp.mashup.connectivity.util.PagedByteBufferChain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

public class IOStreamAdapter extends InputStream implements SocketConnection.MessageConsumer {
    private static final String TAG = "IOStreamAdapter";

    private final SocketConnection mConnection;
    private final InputStream mInputStream;
    private final OutputStream mOutputStream;
    private final long mLength;
    /**
     * Written under the mBuffer lock by onDataReceived but read without it by available and
     * isCompleted, hence volatile.
     */
    private volatile long mWriteCount;
    private long mReadCount;
    private final String mName;
    private final IByteBuffer mBuffer;

    IOStreamAdapter(String name, SocketConnection connection, long length)
            throws IOException {
        this(name, connection, length, null);
    }

    public IOStreamAdapter(String name, SocketConnection connection,
            long length, OutputStream output)
            throws IOException {
        mConnection = connection;

        if (output == null) {
            mBuffer = new PagedByteBuffer();
        } else {
            mBuffer = new PagedByteBufferChain(output);
        }

        mInputStream = mBuffer.getInputStream();
        mOutputStream = mBuffer.getOutputStream();

        mLength = length;
        mWriteCount = 0;
        mReadCount = 0;
        mConnection.registerMessageConsumer(this);
        mName = name;
        Log.d(TAG, "Create an InputScream " + mName + ", mLength="
                + mLength);
    }

    @Override
    public int read() throws IOException {
        if (mReadCount < mLength) {
            mReadCount++;
            return mInputStream.read();
        }
        return -1;
    }

    @Override
    public int read(byte[] buff, int off, int len) throws IOException {
        int readCount = -1;
        if (mReadCount < mLength) {
            // Caps the request at the bytes left, e.g. mLength 100, mReadCount 95 and len 10 read
            // at most 5.
            if (mReadCount + len < mLength) {
                readCount = mInputStream.read(buff, off, len);
            } else {
                readCount = mInputStream.read(buff, off,
                        (int) (mLength - mReadCount));
            }
            if (readCount > 0) {
                mReadCount += readCount;
            }
        }

        return readCount;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipReadCount;
        // Skipping is limited to bytes already written but not yet read, not to the remaining
        // length.
        long remainCount = available();
        if (remainCount < byteCount) {
            skipReadCount = mInputStream.skip(remainCount);
        } else {
            skipReadCount = mInputStream.skip(byteCount);
        }
        if (skipReadCount > 0) {
            mReadCount += skipReadCount;
        }

        return skipReadCount;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int available() {
        // Bytes written minus bytes read, clamped at 0 and truncated to int.
        int remainCount = (int) (mWriteCount - mReadCount);
        return (remainCount < 0) ? 0 : remainCount;
    }

    @Override
    public void close() throws IOException {
        // Takes the same lock as onDataReceived, so the buffer is never closed in the middle of a
        // write.
        synchronized (mBuffer) {
            mBuffer.close();
            Log.d(TAG, "InputScream " + mName + " has been closed. ");
        }
    }

    /**
     * Returns how many of the len bytes were taken, which is fewer than len once the stream's
     * length is reached.
     */
    @Override
    public int onDataReceived(byte[] buff, int off, int len)
            throws IOException,
            JSONException {
        int writeCount = 0;
        synchronized (mBuffer) {
            try {
                // The strict less-than sends an exact fill to the completing branch, so the final
                // chunk always triggers the flush and unregistration.
                if (mWriteCount + len < mLength) {
                    writeCount = len;
                    mOutputStream.write(buff, off, len);
                } else {
                    // For example, mLength 100, mWriteCount 90 and len 20 write 10 bytes and
                    // return 10; if the stream is already complete, writeCount is 0 and nothing is
                    // written.
                    writeCount = (int) (mLength - mWriteCount);
                    if (writeCount > 0) {
                        mOutputStream.write(buff, off, writeCount);
                    }
                    mOutputStream.flush();
                    mConnection.removeMessageConsumer(this);
                    Log.d(TAG, "Resource load complete, name : " + mName
                            + ", byte count : " + (mWriteCount + writeCount));
                }
            } catch (Throwable e) {
                // Write failures are logged and swallowed; the count is still applied.
                mWriteCount += writeCount;
                Log.e(TAG, mName + " mWriteCount=" + mWriteCount
                        + ", count=" + writeCount + ", mLength=" + mLength
                        + ", len=" + len, e);
                return writeCount;
            }
            mWriteCount += writeCount;
        }

        return writeCount;
    }

    public boolean isCompleted() {
        // Becomes true once the completing write in onDataReceived has been counted.
        return mWriteCount == mLength;
    }
}
