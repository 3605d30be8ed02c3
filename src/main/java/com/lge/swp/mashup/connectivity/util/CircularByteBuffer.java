/*
 * A growable ring buffer of bytes that one side fills through getOutputStream and another drains
 * through getInputStream, so one thread can block reading while another writes. Writes append at
 * mWriteIndex and grow the array when space runs short. Reads take from mReadIndex; when empty
 * they poll every 100 ms until data arrives, or return -1 once the output stream is closed. Free
 * space and resizing are measured from mMarkedIndex, so bytes kept for a reset count as used.
 * read, write, skip and mark run under the buffer's own lock.
 */
package com.lge.swp.mashup.connectivity.util;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CircularByteBuffer implements IByteBuffer
{
    private static final int DEFAULT_SIZE = 4096;

    private byte[] mBuffer = null;
    private int mReadIndex = 0;
    private int mWriteIndex = 0;

    /**
     * Oldest byte that must be kept. With no active mark, ensureMark keeps it equal to mReadIndex
     * after each read or skip; with one, it stays where mark put it so reset can go back.
     */
    private int mMarkedIndex = 0;
    /**
     * Bytes that may be read past the mark before ensureMark drops it; 0 when no mark is active.
     */
    private int mMarkSize = 0;

    /**
     * Set by the output stream's close so that readers return -1 once the buffer is empty.
     */
    private boolean mClosed = false;

    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;


    /**
     * Create an instance of CircularByteBuffer.
     * The size of CircularByteBuffer will dynamically resized while application running.
     *
     * @param initSize Initial size
     */
    public CircularByteBuffer(int initSize)
    {
        mBuffer = new byte[initSize];


        mWriteIndex = mReadIndex = mMarkedIndex = 0;
    }

    public CircularByteBuffer()
    {
        this(DEFAULT_SIZE);
    }

    /**
     * @return Byte count of current buffer stored.
     */
    public int available()
    {
        // Equal indexes mean empty. When the write index has wrapped behind the read index, the
        // count spans the array end: length 4096, read 4000, write 100 gives 196.
        return mWriteIndex < mReadIndex ?
                mBuffer.length - (mReadIndex - mWriteIndex) :
                mWriteIndex - mReadIndex;
    }

    /**
     * @return remains byte count.
     */
    public int remains()
    {
        // Space is counted from mMarkedIndex rather than mReadIndex, so bytes kept for reset count
        // as used. One slot is held back so a full buffer never looks empty: length 4096, mark 0,
        // write 100 leaves 3995.
        return mWriteIndex < mMarkedIndex ?
                mMarkedIndex - mWriteIndex - 1 :
                (mBuffer.length - (mWriteIndex - mMarkedIndex)) - 1;
    }

    /**
     * marking mark in buffer.
     * resizing is not applied.
     *
     * @param limit limit
     */
    public void mark(int limit)
    {
        synchronized(this)
        {
            // A limit of length - 1 or more is ignored without error, and any earlier mark stays
            // in force.
            if(limit < mBuffer.length - 1)
            {
                mMarkSize = limit;
                mMarkedIndex = mReadIndex;
            }
        }
    }

    public void reset()
    {
        // With no active mark, mMarkedIndex already equals mReadIndex, so this changes nothing.
        mReadIndex = mMarkedIndex;
    }


    private int marked()
    {
        return mReadIndex < mMarkedIndex ?
                mBuffer.length - (mMarkedIndex - mReadIndex) : mReadIndex - mMarkedIndex;
    }

    private void ensureMark()
    {
        // Drops the mark once marked() reaches mMarkSize: after mark(10), reading the tenth byte
        // moves mMarkedIndex up to mReadIndex. With mMarkSize 0 the test always passes, which
        // keeps mMarkedIndex following mReadIndex.
        if(marked() >= mMarkSize)
        {
            mMarkedIndex = mReadIndex;
            mMarkSize = 0;
        }
    }

    /**
     * This method will blocked until some data available or connection closed.
     *
     * @return read byte
     */
    public int read() throws IOException
    {
        // The sleep runs outside the lock so writers can get in between tries; -1 comes only after
        // the output stream is closed and every byte has been read.
        for(;;)
        {
            synchronized(this)
            {
                final int available = available();
                if(available > 0)
                {
                    final int i = mBuffer[mReadIndex] & 0xFF;
                    ++mReadIndex;
                    if(mReadIndex == mBuffer.length) mReadIndex = 0;

                    ensureMark();
                    return i;
                }
                else if(mClosed)
                {
                    return -1;
                }
            }

            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
                throw new IOException("Blocking read operation interrupted.", e);
            }
        }
    }

    /**
     * This method will blocked until some data available or connection closed.
     *
     * @param cbuf buffer
     * @param off start offset of target buffer
     * @param len request size of buffer to read
     *
     * @return read size
     */
    public int read(byte[] cbuf, int off, int len) throws IOException
    {
        for(;;)
        {
            synchronized(this)
            {
                final int available = available();
                if(available > 0)
                {
                    // Example: length 4096, read index 4000, 200 bytes available, len 500. len
                    // becomes 200, 96 bytes come from the array end and 104 from index 0, leaving
                    // mReadIndex at 104.
                    len = Math.min(len, available);

                    // buffer의 크기와 준비된 자료 크기중 작은쪽을 택해서 복사한다.
                    final int mReadable = Math.min(len, mBuffer.length - mReadIndex);

                    // 첫번째 복사할 크기를 제외한 나머지
                    final int mRemains = len - mReadable;

                    // mIndex(= read index)를 기준으로 사용가능한 크기를 배열의 끝까지 복사한다.
                    System.arraycopy(mBuffer, mReadIndex, cbuf, off, mReadable);

                    // 나머지 사용가능한 크기만큼 배열의 첫부터 사용가능한 부분을 복사한다.
                    if(mRemains > 0)
                    {
                        System.arraycopy(mBuffer, 0, cbuf, off + mReadable, mRemains);
                        mReadIndex = mRemains;
                    }
                    else
                    {
                        mReadIndex += len;
                    }

                    // Reading exactly up to the array end leaves the index at length, which wraps
                    // to 0.
                    if(mReadIndex == mBuffer.length) mReadIndex = 0;

                    ensureMark();
                    return len;
                }
                else if(mClosed)
                {
                    return -1;
                }
            }

            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
                throw new IOException("Blocking read operation interrupted.", e);
            }
        }
    }

    /**
     * write 1 byte to tail.
     *
     * @param c data to write.
     */
    public void write(int c) throws IOException
    {
        synchronized(this)
        {
            // Growing by DEFAULT_SIZE always adds room, so the byte is written after the resize.
            int remains = remains();
            if(remains <= 1)
            {
                resize();
                remains = remains();
            }

            if(remains > 0)
            {
                mBuffer[mWriteIndex] = (byte)(c & 0xFF);
                ++mWriteIndex;

                if(mWriteIndex == mBuffer.length) mWriteIndex = 0;
            }
        }
    }

    /**
     * write len-bytes to tail
     *
     * @param cbuf buffer
     * @param off start offset of source buffer
     * @param len byte count to write
     */
    public void write(byte[] cbuf, int off, int len) throws IOException
    {
        while(len > 0)
        {
            synchronized(this)
            {
                int remains = remains();
                // Growing to length + len - remains + 1, rounded up by resize, leaves at least len
                // + 1 free slots after the data is repacked.
                if(remains <= len)
                {
                    int increase = len - remains + 1;
                    resize(mBuffer.length + increase);
                }


                // The copy is split: writable bytes run from mWriteIndex to the array end, and the
                // wrapped rest starts at index 0. Anything not copied in this pass stays in len
                // for the next loop iteration.
                int writable = Math.min(len, mBuffer.length - mWriteIndex);
                int remainsRange = Math.min(len - writable, mBuffer.length - mMarkedIndex - 1);
                int mWritten = writable + remainsRange;

                if(writable > 0) System.arraycopy(cbuf, off, mBuffer, mWriteIndex, writable);

                if(remainsRange > 0)
                {
                    System.arraycopy(cbuf, off + writable, mBuffer, 0, remainsRange);
                    mWriteIndex = remainsRange;
                }
                else
                    mWriteIndex += mWritten;

                if(mWriteIndex == mBuffer.length)
                    mWriteIndex = 0;

                off += mWritten;
                len -= mWritten;
            }
        }
    }

    /**
     * Moves mReadIndex like read does, without copying; unlike read, it returns 0 at once when
     * nothing is available.
     */
    public long skip(long n) throws IOException, IllegalArgumentException
    {
        synchronized(this)
        {
            int available = available();
            if(available > 0)
            {
                long i = Math.min(n, available);

                // 배열의 끝까지 건너뛸 수 있는 크기
                final int mReadable = Math.min((int)i, mBuffer.length - mReadIndex);

                // 배열의 첫부터 건너뛸 나머지 크기
                final int mRemains = (int)i - mReadable;

                if(mRemains > 0)
                {
                    mReadIndex = mRemains;
                }
                else
                {
                    mReadIndex += (int)i;
                }

                if(mReadIndex == mBuffer.length) mReadIndex = 0;

                ensureMark();
                return i;
            }

            return 0;
        }
    }


    @Override
    public synchronized InputStream getInputStream()
    {
        if(mInputStream == null) mInputStream = new CircularByteBufferInputStream();
        return mInputStream;
    }

    @Override
    public synchronized OutputStream getOutputStream()
    {
        if(mOutputStream == null) mOutputStream = new CircularByteBufferOutputStream();
        return mOutputStream;
    }

    /**
     * Releases the array, after which read, write, skip and mark throw NullPointerException. This
     * is separate from the output stream's close, which only signals end of data.
     */
    @Override
    public void close()
    {
        // 그냥 GC가 될 수 있도록 null로 처리
        mBuffer = null;
        mMarkedIndex = 0;
        mWriteIndex = 0;
        mReadIndex = 0;
    }

    /**
     * Increase buffer size by 4096 bytes
     */
    private void resize()
    {
        // 기본 BUFFER_SIZE만큼 증가시킨다.
        resize(mBuffer.length + DEFAULT_SIZE);
    }

    /**
     * if required, resize buffer to {@code minSize}
     * resize니까 potential한 byte 수에 상관 없이 사용되지 않는 부분은 버린다.
     *
     * @param minSize target size.
     */
    private void resize(int minSize)
    {
        // mark핑된 위치 지점부터 준비된 데이터가 원형이기 때문에,

        if(mBuffer.length < minSize)
        {
            // Rounds up to a multiple of DEFAULT_SIZE, e.g. minSize 4200 gives 8192.
            final int size = ((minSize + DEFAULT_SIZE - 1) / DEFAULT_SIZE) * DEFAULT_SIZE;

            byte[] buffer2 = new byte[size];
            // Both counts must be taken from the old indexes before they are reset below.
            final int marked = marked();
            final int available = available();

            // Copies the kept bytes, from the mark up to the write index, to the start of the new
            // array, joining the two pieces when they wrap. With length 4096, mark 4000, read 4050
            // and write 100, it copies 96 bytes and then 100. The indexes become mark 0, read 50,
            // write 196.
            if(mMarkedIndex <= mWriteIndex)
            {
                final int a = mWriteIndex - mMarkedIndex;
                System.arraycopy(mBuffer, mMarkedIndex, buffer2, 0, a);
            }
            else
            {
                // mark를 기준으로 하단의 available를 먼저 복사하고
                final int b = mBuffer.length - mMarkedIndex;
                System.arraycopy(mBuffer, mMarkedIndex, buffer2, 0, b);

                // 상단의 available를 하단의 다음 공간에 복사함.
                final int a = mWriteIndex;
                System.arraycopy(mBuffer, 0, buffer2, b, a);
            }

            mBuffer = buffer2;
            mMarkedIndex = 0;
            mReadIndex = marked;
            mWriteIndex = marked + available;
        }
    }

    class CircularByteBufferOutputStream extends OutputStream
    {
        @Override
        public void write(int oneByte) throws IOException
        {
            CircularByteBuffer.this.write(oneByte);
        }

        @Override
        public void write(@NonNull byte[] buffer, int offset, int count) throws IOException
        {
            CircularByteBuffer.this.write(buffer, offset, count);
        }

        @Override
        public void write(@NonNull byte[] buffer) throws IOException
        {
            CircularByteBuffer.this.write(buffer, 0, buffer.length);
        }

        @Override
        public void close() throws IOException
        {
            // Only marks the end of data for readers; the buffer is neither released nor blocked
            // for writes.
            mClosed = true;
        }
    }

    class CircularByteBufferInputStream extends InputStream
    {
        @Override
        public int read() throws IOException
        {
            return CircularByteBuffer.this.read();
        }

        @Override
        public int read(@NonNull byte[] buffer, int offset, int length) throws IOException
        {
            return CircularByteBuffer.this.read(buffer, offset, length);
        }

        @Override
        public int read(byte[] buffer) throws IOException
        {
            return CircularByteBuffer.this.read(buffer, 0, buffer.length);
        }

        @Override
        public int available() throws IOException
        {
            return CircularByteBuffer.this.available();
        }

        @Override
        public void mark(int readlimit)
        {
            CircularByteBuffer.this.mark(readlimit);
        }

        @Override
        public boolean markSupported()
        {
            return true;
        }

        @Override
        public synchronized void reset() throws IOException
        {
            CircularByteBuffer.this.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException
        {
            return CircularByteBuffer.this.skip(byteCount);
        }
    }
}
