/*
 * Passes bytes from one writer to one reader through a queue of fixed-size pages. The output
 * stream fills a page and, once it is full or flushed, flips it and queues it for reading; the
 * input stream takes pages off the queue, blocking while the queue is empty and the buffer is
 * still open. Pages the reader has emptied go to an idle pool that the writer draws from before
 * allocating, so steady streaming reuses a small set of arrays. Closing the output stream queues
 * an empty page as an end marker that wakes a blocked reader, after which reads return -1 once the
 * queue is drained.
 */
package com.lge.swp.mashup.connectivity.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class PagedByteBuffer implements IByteBuffer {
  static final String TAG = "PagedByteBuffer";

  private static final int DEFAULT_PAGE_SIZE = 8192;

  /**
   * Full or flushed pages, already flipped for reading, in write order; the blocking take is what
   * makes the reader wait for data.
   */
  private LinkedBlockingQueue<Page> mReadableQueue = new LinkedBlockingQueue<Page>();

  /**
   * Emptied pages waiting to be written again; the streams synchronize on the list when adding and
   * taking pages.
   */
  private final ArrayList<Page> mIdlePool = new ArrayList<Page>();

  private final int mPageSize;

  /**
   * Shared by the buffer and both streams: once it is set, the reader stops waiting on an empty
   * queue and emptied pages are no longer pooled.
   */
  private boolean mClosed = false;

  private InputStream mInputStream = null;
  private OutputStream mOutputStream = null;

  public PagedByteBuffer(int pageSize) {
    mPageSize = pageSize;
  }

  public PagedByteBuffer() {
    this(DEFAULT_PAGE_SIZE);
  }

  public InputStream getInputStream() {
    if (mInputStream == null) {
      mInputStream = createInputStream();
    }
    return mInputStream;
  }

  public OutputStream getOutputStream() {
    if (mOutputStream == null) {
      mOutputStream = createOutputStream();
    }
    return mOutputStream;
  }

  /**
   * Drops pooled and queued pages, so unread data is discarded, and closes whichever streams were
   * created; reuse only clears the closed flag.
   */
  public void close() {
    mClosed = true;

    mIdlePool.clear();

    if (mOutputStream != null) {
      try {
        mOutputStream.close();
      } catch (IOException e) {
        Log.w(TAG, "Fail to close outputstream", e);
      }
      mOutputStream = null;
    }
    mReadableQueue.clear();

    if (mInputStream != null) {
      try {
        mInputStream.close();
      } catch (IOException e) {
        Log.w(TAG, "Fail to close inputstream", e);
      }
      mInputStream = null;
    }
  }

  public void reuse() {
    mClosed = false;
  }

  protected InputStream createInputStream() {
    return new PagedByteBufferInputStream();
  }

  protected OutputStream createOutputStream() {
    return new PagedByteBufferOutputStream();
  }

  class PagedByteBufferOutputStream extends OutputStream {

    /**
     * Page being filled; null after it has been queued, until the next write takes one from the
     * pool or allocates a new one.
     */
    protected Page mWritePage = new Page(mPageSize);

    /**
     * Queues the partly filled page so the reader can see the bytes written so far; the next write
     * starts a fresh page, so frequent flushes produce many short pages.
     */
    public void flush() throws IOException {
      if (mWritePage != null) {
        releasePage(mWritePage);
        mWritePage = null;
      }
    }

    public void close() throws IOException {
      flush();
      if (!mClosed) {
        mClosed = true;
        mIdlePool.clear();
        // A zero-length page serves as the end marker: it wakes a reader blocked in take, and the
        // reader's getPage discards it.
        mReadableQueue.add(new Page(0));
      }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
      int writed = 0;
      // Each pass copies what fits in the current page; a full page is queued and the next pass
      // gets a new one. E.g. with 8192-byte pages and 8000 bytes already written, writing 500
      // copies 192, queues the page, then puts the other 308 in a fresh page.
      while (writed < count) {
        final Page page = getPage();
        try {
          writed += page.write(buffer, offset + writed, count - writed);
        } finally {
          releasePage();
        }
      }
    }

    @Override
    public void write(int oneByte) throws IOException {
      final Page page = getPage();
      try {
        page.write(oneByte);
      } finally {
        releasePage();
      }
    }

    protected void releasePage(Page page) {
      page.flip();
      mReadableQueue.add(page);
    }

    protected Page getPage() {
      if (mWritePage == null) {
        synchronized (mIdlePool) {
          final int size = mIdlePool.size();
          if (size > 0) {
            mWritePage = mIdlePool.remove(size - 1);
          } else {
            mWritePage = new Page(mPageSize);
          }
        }
      }
      return mWritePage;
    }

    protected void releasePage() {
      // While writing, a page's limit is its capacity, so zero available means full; a partly
      // filled page stays current for the next write.
      if (mWritePage.available() == 0) {
        releasePage(mWritePage);
        mWritePage = null;
      }
    }
  }

  class PagedByteBufferInputStream extends InputStream {
    protected Page mReadPage = null;

    @Override
    public int read() throws IOException {
      int result = -1;
      final Page page = getPage();
      if (page != null) {
        try {
          result = page.read();
        } finally {
          releasePage();
        }
      }
      return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
      if (mClosed && (available() == 0)) {
        return -1;
      }

      int total = 0;
      // Keeps filling until count bytes are copied, waiting for more pages while the buffer is
      // open, and returns a short count, or -1 if nothing was read, only at the end of the data.
      while (total < count) {
        final Page page = getPage();
        if (page != null) {
          try {
            total += page.read(buffer, offset + total, count - total);
          } finally {
            releasePage();
          }
        } else {
          return (total == 0) ? -1 : total;
        }
      }
      return total;
    }

    @Override
    public int available() throws IOException {
      // An estimate in which every queued page counts as a full page, so flushed partial pages and
      // the end marker raise it above the real byte count; e.g. two queued pages of 8192 plus 100
      // unread bytes in the current page give 16484.
      int res = mReadableQueue.size() * mPageSize;
      if (mReadPage != null) {
        res += mReadPage.available();
      }
      return res;
    }

    @Override
    public boolean markSupported() {
      return false;
    }

    protected void releasePage(final Page page) {
      // reset restores the full capacity so the page can be written again from the start.
      page.reset();

      if (!mClosed) {
        synchronized (mIdlePool) {
          mIdlePool.add(page);
        }
      }
    }

    protected Page getPage() {
      // Empty pages taken from the queue, such as the end marker, are dropped and the wait
      // repeats; an interrupt only retries the wait.
      while (mReadPage == null) {
        if ((mReadableQueue.size() > 0) || !mClosed) {
          try {
            mReadPage = mReadableQueue.take();
            if (mReadPage.available() == 0) {
              mReadPage = null;
            }
          } catch (InterruptedException e) {
            continue;
          }
        } else {
          return null;
        }
      }
      return mReadPage;
    }

    protected boolean releasePage() {
      // A page is released only once it has been fully read; otherwise it stays current for the
      // next read.
      if (mReadPage.available() == 0) {
        releasePage(mReadPage);
        mReadPage = null;
        return true;
      } else {
        return false;
      }
    }

    @Override
    public void close() throws IOException {
      // A partly read page is released along with its unread bytes, which the base release
      // discards by resetting the page.
      if ((mReadPage != null) && (mReadPage.available() > 0)) {
        releasePage(mReadPage);
        mReadPage = null;
      }
      super.close();
    }
  }

  /**
   * A byte array with a cursor and a limit: while writing, mIndex counts the bytes written and
   * mLimit is the capacity; flip sets the limit to the written count and rewinds for reading, and
   * reset prepares the page for writing again.
   */
  static class Page {
    byte[] mBuffer;
    int mIndex = 0;
    int mLimit;

    Page(int size) {
      mBuffer = new byte[size];
      mLimit = size;
    }

    void reset() {
      mIndex = 0;
      mLimit = mBuffer.length;
    }

    void flip() {
      mLimit = mIndex;
      mIndex = 0;
    }

    int available() {
      return mLimit - mIndex;
    }

    int read() {
      return (mIndex < mLimit) ? (mBuffer[mIndex++] & 0xFF) : -1;
    }

    /**
     * Copies up to count bytes and returns how many, or -1 when nothing is left.
     */
    int read(byte[] buffer, int offset, int count) {
      int avaialbe = mLimit - mIndex;
      if (avaialbe > 0) {
        if (avaialbe >= count)
          avaialbe = count;
        System.arraycopy(mBuffer, mIndex, buffer, offset, avaialbe);
        mIndex += avaialbe;
      } else {
        avaialbe = -1;
      }
      return avaialbe;
    }

    boolean write(int oneByte) {
      final int avaialbe = mBuffer.length - mIndex;
      if (avaialbe > 0) {
        mBuffer[mIndex++] = (byte) (oneByte & 0xFF);
        return true;
      } else {
        return false;
      }
    }

    /**
     * Returns the number of bytes copied, which is 0 when the page is full.
     */
    int write(byte[] buffer, int offset, int count) {
      int avaialbe = mBuffer.length - mIndex;

      if (avaialbe >= count)
        avaialbe = count;

      if (avaialbe > 0) {
        System.arraycopy(buffer, offset, mBuffer, mIndex, avaialbe);
        mIndex += avaialbe;
      }
      return avaialbe;
    }
  }
}
