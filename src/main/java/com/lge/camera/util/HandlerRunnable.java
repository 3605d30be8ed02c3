package com.lge.camera.util;

/**
 * A runnable which can be used with {@link android.os.Handler}.
 */
public abstract class HandlerRunnable implements Runnable {
    /**
     * Remove this runnable.
     * <p>
     * For example, call {@link android.view.View#removeCallbacks(Runnable)}.
     */
    public abstract void removeRunnable();

    @Override
    public void run() {
        // Removal comes before handleRun so that a repost made inside handleRun is not cancelled.
        removeRunnable();
        handleRun();
    }

    /**
     * Handles this runnable.
     */
    public abstract void handleRun();

}
