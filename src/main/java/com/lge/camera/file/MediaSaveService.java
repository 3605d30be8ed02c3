/*
 * Runs picture saves in order on one background HandlerThread made in onCreate, and bound clients
 * reach the service through LocalBinder.getService. processLocal counts a save in and posts it to
 * the save thread. The result is then posted back to the main looper, where the count is taken out
 * again. changeQueueCount reports each new count to the listener, and reports whether the queue is
 * full only when the limit is crossed. onCreate must run before processLocal, since the save
 * handler exists only after it.
 */
package com.lge.camera.file;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.lge.camera.util.CamLog;

/**
 * Saves pictures one after another on a worker thread, so the camera can go on shooting. The
 * queue length is reported to a listener on the main thread.
 */
public class MediaSaveService extends Service {
    /**
     * Saves beyond this many waiting refuse new pictures (CameraConstants.SAVE_QUEUE_SIZE_CAMERA).
     */
    private static final int QUEUE_LIMIT = 99;
    /**
     * onBind returns this same binder every time, so all bound clients share one instance and one
     * queue.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Hands results back to the main thread, where onPostExecute and the count decrement run.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mSaveThread;
    private Handler mSaveHandler;
    private int mQueueCount = 0;
    private OnQueueStatusListener mListener = null;

    public interface OnLocalSaveListener {
        void onPreExecute();

        void onPostExecute(Uri uri);

        Uri onLocalSave();
    }

    public interface OnQueueStatusListener {
        void onQueueStatus(boolean queueFull);

        void onQueueStatus(int count);
    }

    public class LocalBinder extends Binder {
        public MediaSaveService getService() {
            return MediaSaveService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A single thread, so queued saves finish in the order they were posted.
        mSaveThread = new HandlerThread("MediaSaveService");
        mSaveThread.start();
        mSaveHandler = new Handler(mSaveThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // quitSafely lets saves already posted run before the looper stops, where quit would drop
        // them.
        mSaveThread.quitSafely();
        super.onDestroy();
    }

    public void setQueueStatusListener(OnQueueStatusListener listener) {
        mListener = listener;
    }

    public boolean isQueueFull() {
        // With the limit at 99, the 99th waiting save makes this true, and dropping back to 98
        // makes it false.
        return mQueueCount >= QUEUE_LIMIT;
    }

    /**
     * onPreExecute runs now, onLocalSave on the save thread, onPostExecute back on the main
     * thread once the picture is saved.
     */
    public void processLocal(final OnLocalSaveListener listener) {
        listener.onPreExecute();
        // The count goes up before posting, so isQueueFull called right after already includes
        // this save.
        changeQueueCount(1);
        mSaveHandler.post(new Runnable() {
            public void run() {
                Uri saved = null;
                // A RuntimeException from onLocalSave is logged and becomes a null Uri, so
                // onPostExecute still runs and the count still goes down.
                try {
                    saved = listener.onLocalSave();
                } catch (RuntimeException e) {
                    CamLog.e("CameraApp", "save failed", e);
                }
                final Uri uri = saved;
                // The count falls only after onPostExecute has run on the main thread, so a save
                // stays counted until the caller has its result.
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onPostExecute(uri);
                        changeQueueCount(-1);
                    }
                });
            }
        });
    }

    private void changeQueueCount(int delta) {
        // Comparing the full state before and after means onQueueStatus(boolean) fires only on a
        // change: 98 to 99 reports true, 99 to 98 reports false, and 99 to 100 reports nothing.
        boolean wasFull = isQueueFull();
        mQueueCount += delta;
        if (mListener != null) {
            mListener.onQueueStatus(mQueueCount);
            if (wasFull != isQueueFull()) {
                mListener.onQueueStatus(isQueueFull());
            }
        }
    }
}
