/*
 * Extends the paged buffer so that each page the reader releases is also written to a chained
 * output stream, passing the consumed bytes onward as they are read. Released pages go to that
 * stream instead of the idle pool, so the writer allocates a new page each time.
 */
package com.lge.swp.mashup.connectivity.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PagedByteBufferChain extends PagedByteBuffer {
  private static final String TAG = "PagedByteBufferChain";
  
  private final OutputStream mOutputStream;
  
  public PagedByteBufferChain(OutputStream output) {
    mOutputStream = output;
  }

  public PagedByteBufferChain(int pageSize, OutputStream output) {
    super(pageSize);
    mOutputStream = output;
  }
  
  @Override
  protected InputStream createInputStream() {
    return new CachedPagedByteBufferInputStream();
  }

  class CachedPagedByteBufferInputStream extends PagedByteBufferInputStream {
    CachedPagedByteBufferInputStream() {
    }

    @Override
    protected void releasePage(final Page page) {
      try {
        // At release mIndex is how far the reader got, so the bytes passed on are exactly the ones
        // consumed, including those of a partly read page on close.
        mOutputStream.write(page.mBuffer, 0, page.mIndex);
      } catch (IOException e) {
        Log.d(TAG, "Fail to write into chained OutputStream", e);
        // releasePage cannot throw IOException, so the failure is rethrown unchecked and surfaces
        // from the reader's read or close call.
        throw new RuntimeException("Fail to write into chained OutputStream", e);
      }
    }

    @Override
    public void close() throws IOException {
      // The base close first passes on the bytes already read from a partly read page, so the
      // chained stream is closed only after receiving them.
      super.close();
      mOutputStream.close();
    }    
  }
}
