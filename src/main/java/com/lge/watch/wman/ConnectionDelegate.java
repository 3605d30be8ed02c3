/*
 * Tracks whether a peer is connected by reading and observing an is_connected value in the
 * com.lge.wman.property content provider. getInstance hands out one process-wide delegate.
 * getConnectionProperty reads the current value through getProperty. addListener registers a
 * ContentObserver whose change events go to a single ConnectionPropertyListener until
 * removeListener unregisters it, and it is skipped with a log line when hasContentProvider finds
 * no provider.
 */
package com.lge.watch.wman;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

public class ConnectionDelegate {

    private static final String LOG_TAG = ConnectionDelegate.class.getSimpleName();

    public static final String IS_CONNECTED = "is_connected";
    public Context mContext = null;
    public ContentResolver mContentResolver = null;

    private static ConnectionDelegate sConnectionDelegate = null;
    /**
     * Uses the no-argument Handler, so the first getInstance call must run on a thread with a
     * Looper, and change callbacks are delivered on that thread.
     */
    private ContentObserver mPropertyObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The one-argument callback is routed into the two-argument form with a null Uri, so
            // listeners must tolerate uri being null.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(LOG_TAG, "onChange=" + uri);
            if (mConnectionPropertyListener == null) {
                Log.e(LOG_TAG, "mConnectionPropertyListener is null");
                return;
            }
            mConnectionPropertyListener.onConnectionPropertyChanged(selfChange, uri);
        }
    };
    private ConnectionPropertyListener mConnectionPropertyListener =null;


    interface ConnectionPropertyListener {
        public void onConnectionPropertyChanged(boolean selfChange, Uri uri);
    }


    private ConnectionDelegate(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    /**
     * Synchronized lazy singleton: only the first caller's Context is kept, and contexts passed
     * later are ignored.
     */
    public static synchronized ConnectionDelegate getInstance(Context context) {
        if(sConnectionDelegate == null) {
            Log.d(LOG_TAG, "make new ConnectionProperty instance!!!");
            sConnectionDelegate = new ConnectionDelegate(context);
        }
        return sConnectionDelegate;
    }

    public boolean getConnectionProperty() {
        boolean result = false;
        final String COLOR_GET_IS_CONNECTED = "content://com.lge.wman.property/local/qpair/" + IS_CONNECTED;
        String value = getProperty(COLOR_GET_IS_CONNECTED);
        // Case-insensitive match, so "TRUE" counts; a null result from getProperty or any other
        // text reads as false.
        result = (value == null) ? false : value.equalsIgnoreCase("true");
        return result;
    }

    /**
     * Add listener about is_connected property value changed.
     *
     * @param listener The ConnectionPropertyListener to check is_connected property change.
     */
    public void addListener(ConnectionPropertyListener listener) {
        // Holds one listener at a time: a second call while one is registered returns without
        // replacing it.
        if(mConnectionPropertyListener != null || mContentResolver == null) return;
        if(mContext == null || !hasContentProvider(mContext, "com.lge.wman.property")) {
            Log.e(LOG_TAG, "Not found provider: com.lge.wman.property");
            return;
        }
        Uri propertyUri = Uri.parse("content://com.lge.wman.property/local/qpair/is_connected");

        // notifyForDescendants is false, so only changes to this exact Uri trigger the observer.
        mContentResolver.registerContentObserver(propertyUri, false, mPropertyObserver);
        mConnectionPropertyListener = listener;
    }

    /**
     * Remove listener about is_connected property value changed.
     *
     * @param listener The ConnectionPropertyListener to check is_connected property change.
     */
    public void removeListener(ConnectionPropertyListener listener) {
        // The argument is not compared; whatever listener is registered is dropped along with the
        // observer.
        if(mConnectionPropertyListener == null || mContentResolver == null) return;

        mContentResolver.unregisterContentObserver(mPropertyObserver);
        mConnectionPropertyListener = null;
    }

    /**
     * Get data from Uri path.
     * @param colorUri Uri Path to get data from ContentProvider
     */
    protected final String getProperty(String colorUri) {
        Uri uri = Uri.parse(colorUri);
        Cursor cursor = mContentResolver.query(uri, null, null, null, null);
        try {
            // Only column 0 of the first row is read; a null cursor or an empty result yields
            // null. The finally block closes the cursor on every path, including the early return.
            if(cursor != null && cursor.moveToFirst()) {
                Log.e(LOG_TAG, "cursor.getString(0):" + cursor.getString(0));
                return cursor.getString(0);
            }
        } finally {
            if(cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Check if provider app is installed.
     * @param providerAuthority provider name
     * @return true if a provider with the given authority can be resolved
     */
    public static boolean hasContentProvider(@NonNull Context context, @NonNull String providerAuthority) {
        // Despite @NonNull, a null context is answered with false instead of an exception.
        if (context == null || context.getPackageManager() == null) {
            return false;
        }

        return context.getPackageManager().resolveContentProvider(providerAuthority, 0) != null;
    }

}
