package com.lge.swp.mashup.connectivity.util;

import android.util.Log;

import java.io.InputStream;
import java.util.concurrent.Exchanger;

/**
 * For the resource loaders whose blocking calls wait on an Exchanger for the stream that a callback
 * hands over.
 */
public class HandedOverStreams
{
    private static final String TAG = "HandedOverStreams";

    /**
     * After an interrupted wait, a thread stays to take the stream that the callback still hands
     * over, and closes it.
     */
    public static void closeStreamHandedOverLater(final Exchanger<InputStream> exchanger) {
        new Thread() {
            public void run() {
                try {
                    InputStream is = exchanger.exchange(null);
                    if (is != null)
                        is.close();
                } catch (Exception ex) {
                    Log.w(TAG, "unable to release the resource stream", ex);
                }
            }
        }.start();
    }
}
