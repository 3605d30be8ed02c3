/*
 * Chain of caches whose writes run off the caller's thread. put wraps the chosen cache's stream so
 * that each write, flush and close becomes a task on one background thread, which keeps them in
 * call order, and open wrappers are tracked in mAlive. close only sets a flag. The chain is torn
 * down once the flag is set and the last tracked stream has finished closing.
 */
package com.lge.swp.mashup.connectivity.cache;

import android.util.Log;

import com.lge.swp.mashup.connectivity.cache.filter.IFilter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class AsyncArrayCacheList extends ArrayCacheList {
    static final String TAG = "AsyncArrayCacheList";

    /**
     * A single thread, so tasks for one stream run in the order they were submitted.
     */
    private final ExecutorService mService = Executors.newSingleThreadExecutor();

    /**
     * Wrappers returned by put whose close task has not yet run; guarded by its own lock.
     */
    private final HashSet<AsyncOutputStream> mAlive = new HashSet<AsyncOutputStream>();

    private boolean mClosed = false;

    public AsyncArrayCacheList() {

    }

    public AsyncArrayCacheList(ICacheList cachelist) {
        super(cachelist);
    }

    public AsyncArrayCacheList(IFilter filter) {
        super(filter);
    }

    @Override
    public void close() {
        // Teardown waits until no stream remains open; the last close task repeats this check.
        mClosed = true;
        checkClosed();
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public OutputStream put(String key, long timestamp, long lifeTimeMillis) throws IOException {
        final OutputStream out = super.put(key, timestamp, lifeTimeMillis);

        AsyncOutputStream os = null;
        // Streams are wrapped and tracked only when a cache accepted the key; otherwise null is
        // returned, as in the parent.
        if (out != null) {
            os = new AsyncOutputStream(out);
            synchronized (mAlive) {
                mAlive.add(os);
            }
        }

        return os;
    }

    /**
     * After shutdown, tasks are logged and dropped, so writes or closes issued then do not reach
     * the stream.
     */
    private void putTask(Runnable run) {
        if (mService.isShutdown() || mService.isTerminated()) {
            Log.w(TAG, "Task Scheduler was already terminated");
        } else {
            try {
                mService.execute(run);
            } catch (RejectedExecutionException e) {
                Log.w(TAG, "Task rejected", e);
            }
        }
    }

    /**
     * removeAll is queued before shutdown, and shutdown still lets queued tasks run, so the caches
     * close after every pending write. Synchronized on the list, so concurrent callers run the
     * check one at a time.
     */
    private synchronized void checkClosed() {
        if (mClosed && mAlive.isEmpty()) {
            putTask(new Runnable() {
                @Override
                public void run() {
                    AsyncArrayCacheList.this.removeAll();
                }
            });
            mService.shutdown();
        }
    }

    protected class AsyncOutputStream extends OutputStream {
        protected final OutputStream mOut;

        public AsyncOutputStream(OutputStream out) {
            mOut = out;
        }

        /**
         * Returns at once. The real close runs later on the worker, then removes this wrapper from
         * mAlive and rechecks teardown even if closing failed.
         */
        @Override
        public void close() throws IOException {
            putTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        mOut.close();
                    } catch (IOException e) {
                        Log.w(TAG, "fail to close the output ", e);
                    } finally {
                        synchronized (mAlive) {
                            mAlive.remove(AsyncOutputStream.this);
                        }
                        checkClosed();
                    }
                }
            });
        }

        @Override
        public void flush() throws IOException {
            putTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        mOut.flush();
                    } catch (IOException e) {
                        Log.w(TAG, "fail to flush the output ", e);
                    }
                }
            });
        }

        @Override
        public void write(final int oneByte) throws IOException {
            // IOExceptions from the underlying stream are logged on the worker and never reach the
            // caller.
            putTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        mOut.write(oneByte);
                    } catch (IOException e) {
                        Log.w(TAG, "fail to write into the output ", e);
                    }
                }
            });
        }

        @Override
        public void write(final byte[] buffer, final int offset, final int count) throws IOException {
            // The bytes are copied now, so changing the buffer before the task runs does not
            // change what gets written.
            final byte[] copy = Arrays.copyOfRange(buffer, offset, offset + count);
            putTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        mOut.write(copy, 0, count);
                    } catch (IOException e) {
                        Log.w(TAG, "fail to write into the output ", e);
                    }
                }
            });
        }

        @Override
        public void write(final byte[] buffer) throws IOException {
            putTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        mOut.write(buffer);
                    } catch (IOException e) {
                        Log.w(TAG, "fail to write into the output ", e);
                    }
                }
            });
        }
    }
}
