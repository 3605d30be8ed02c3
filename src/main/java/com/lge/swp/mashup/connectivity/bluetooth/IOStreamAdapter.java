/*
 * Presents a fixed number of bytes arriving on a Bluetooth connection as an InputStream. The
 * connection pushes data through onDataReceived, which writes at most mLength bytes into a paged
 * byte buffer and then unregisters the adapter. Readers pull from the buffer's input side and see
 * end of stream after mLength bytes. When a chain stream is given, the buffer is a
 * PagedByteBufferChain built around it.
 */
package com.lge.swp.mashup.connectivity.bluetooth;

import android.util.Log;

import com.lge.swp.mashup.connectivity.util.IByteBuffer;
import com.lge.swp.mashup.connectivity.util.PagedByteBuffer;
import com.lge.swp.mashup.connectivity.util.PagedByteBufferChain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

class IOStreamAdapter extends InputStream implements BluetoothConnection.MessageConsumer {

  private static final String TAG = "IOStreamAdapter";

  /**
   * Written by onDataReceived and read by the reader; close and onDataReceived both lock on it, so
   * closing cannot interleave with a write.
   */
  private final IByteBuffer mBuffer;
  private final BluetoothConnection mConnection;
  private final InputStream mInputStream;
  private final OutputStream mOutputStream;

  private final String mName;
  private long mWriteCount;
  private long mReadCount;
  private final long mLength;

  IOStreamAdapter(String name, BluetoothConnection connection, long length) throws IOException {
    this(name, connection, length, null);
  }

  /**
   * Registration happens inside the constructor, so data arriving afterwards goes into this
   * buffer; a length of zero makes read return -1 at once.
   */
  IOStreamAdapter(String name, BluetoothConnection connection, long length, OutputStream chain) throws IOException {
    mConnection = connection;

    if (chain == null) {
      mBuffer = new PagedByteBuffer();
    } else {
      mBuffer = new PagedByteBufferChain(chain);
    }

    mInputStream = mBuffer.getInputStream();

    mOutputStream = mBuffer.getOutputStream();
    mLength = length;

    mWriteCount = 0;
    mReadCount = 0;

    mConnection.registerMessageConsumer(this);

    mName = name;
    Log.d(TAG, "Create an InputScream " + mName + ", mLength=" + mLength);
  }

  @Override
  public int read() throws IOException {
    if (mReadCount < mLength) {
      mReadCount++;
      return mInputStream.read();
    } else {
      return -1;
    }
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
    int r = -1;
    if (mReadCount < mLength) {
      // Requests are trimmed to the bytes still due, e.g. with mLength 100, mReadCount 90 and
      // byteCount 20, at most 10 bytes are read.
      if (mReadCount + byteCount < mLength) {
        r = mInputStream.read(buffer, byteOffset, byteCount);
      } else {
        r = mInputStream.read(buffer, byteOffset, (int) (mLength - mReadCount)); // remained
      }
      mReadCount += r;
    }
    return r;
  }

  @Override
  public long skip(long byteCount) throws IOException {
    // Skips are limited to bytes already written but not yet read.
    long max = available();
    if (max < byteCount) {
      byteCount = max;
    }
    long skipped = mInputStream.skip(byteCount);
    mReadCount += skipped;
    return skipped;
  }

  @Override
  public boolean markSupported() {
    return false;
  }

  @Override
  public int available() {
    // Written minus read, clamped at zero, e.g. 60 written and 45 read gives 15.
    int available = (int) (mWriteCount - mReadCount);
    if (available < 0) {
      available = 0;
    }
    return available;
  }

  @Override
  public void close() throws IOException {
    synchronized (mBuffer) {
      mBuffer.close();
      Log.d(TAG, "InputScream " + mName + " has been closed. ");
    }
  }

  @Override
  public int onDataReceived(byte[] buffer, int offset, int len) throws IOException, JSONException {

    int count = 0;
    synchronized (mBuffer) {
      try {
        try {
          // Input is cut at mLength: with mLength 100, mWriteCount 90 and len 30, count is 10 and
          // 10 is returned as consumed. Reaching exactly mLength also takes the else branch, which
          // flushes and removes the consumer.
          if (mWriteCount + len < mLength) {
            count = len;
            mOutputStream.write(buffer, offset, len);
          } else {
            count = (int) (mLength - mWriteCount);
            if (count > 0) {
              mOutputStream.write(buffer, offset, count);
            }
            mOutputStream.flush();
            mConnection.removeMessageConsumer(this);
          }
        } finally {
          // The count is added even if the write throws, and the throwable is only logged, so the
          // caller still gets count back as consumed.
          mWriteCount += count;
        }
      } catch (Throwable t) {
        Log.e(TAG, mName + " mWriteCount=" + mWriteCount + ", count=" + count + ", mLength=" + mLength + ", len=" + len,
            t);
      }
    }
    return count;
  }
  
  public boolean isCompleted(){
    // True once exactly mLength bytes have been accepted from the connection.
    return (mWriteCount == mLength);
  }
}
