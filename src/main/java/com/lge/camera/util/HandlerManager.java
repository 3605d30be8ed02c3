package com.lge.camera.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs HandlerRunnables on the main thread through one Handler, so that every pending one can be
 * dropped at once.
 */
public class HandlerManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Runs at once on the main thread, otherwise posts.
     */
    public void runOnUiThread(HandlerRunnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.handleRun();
        } else {
            mHandler.post(runnable);
        }
    }

    public void postOnUiThread(HandlerRunnable runnable) {
        mHandler.post(runnable);
    }

    public void postOnUiThread(HandlerRunnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void removePostRunnable(Object runnable) {
        if (runnable instanceof Runnable) {
            mHandler.removeCallbacks((Runnable) runnable);
        }
    }

    public void removePostAllRunnables() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
