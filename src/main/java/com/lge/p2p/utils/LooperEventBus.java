package com.lge.p2p.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import de.greenrobot.event.EventBus;

/**
 * Posts events to the default EventBus later, from the main looper. Pending posts are kept per event
 * class, so they can be taken back.
 */
public class LooperEventBus {
    private static final LooperEventBus sDefault = new LooperEventBus();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static LooperEventBus getDefault() {
        return sDefault;
    }

    public void postDelayed(final Object event, long delayMillis) {
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        }, event.getClass(), SystemClock.uptimeMillis() + delayMillis);
    }

    public void removeDelayedPost(Class<?> eventClass) {
        mHandler.removeCallbacksAndMessages(eventClass);
    }
}
