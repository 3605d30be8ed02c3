/*
 * Packs results and property-change notices into Intents and posts them through
 * LocalBroadcastManager, so they reach only receivers registered inside the same app process. The
 * KEY_EXTRA_* strings are the extra keys the two methods set, which receivers read back. Neither
 * method keeps state; each call builds a fresh Intent.
 */
package com.lge.watch.androidwear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public abstract class BroadcastToPeerListenerService {
    public static final String KEY_ACTION_FILE_BR_RESULT = "com.lge.wman.KEY_ACTION_BR_FILE_RESULT";
    public static final String KEY_ACTION_PROPERTY_BR_RESULT = "com.lge.wman.KEY_ACTION_PROPERTY_BR_RESULT";
    public static final String KEY_ACTION_SEND_FAIL_CALLBACK_BR = "com.lge.wman.KEY_ACTION_SEND_FAIL_CALLBACK_BR";
    public static final String KEY_ACTION_SEND_SUCCESS_CALLBACK_BR = "com.lge.wman.KEY_ACTION_SEND_SUCCESS_CALLBACK_BR";
    public static final String KEY_EXTRA_BUNDLE = "com.lge.wman.KEY_EXTRA_BUNDLE";
    public static final String KEY_EXTRA_IS_LOCAL_PROPERTY = "com.lge.wman.KEY_EXTRA_IS_LOCAL_PROPERTY";
    public static final String KEY_EXTRA_PROPERTY_KEY = "com.lge.wman.KEY_EXTRA_PROPERTY_KEY";
    public static final String KEY_EXTRA_RESULT_CODE = "com.lge.wman.KEY_EXTRA_RESULT_CODE";
    private static final String TAG = "BroadcastToPeerListenerService";

    /**
     * Carries the caller's action, the bundle under KEY_EXTRA_BUNDLE and the code under
     * KEY_EXTRA_RESULT_CODE. With a null context the Intent is built but nothing is sent and no
     * error is reported.
     */
    public void sendBroadcastToPeerListenerService(Context context, String actionName, Bundle b, int resultCode) {
        Intent intent = new Intent();
        intent.setAction(actionName);
        intent.putExtra(KEY_EXTRA_BUNDLE, b);
        intent.putExtra(KEY_EXTRA_RESULT_CODE, resultCode);
        if (context != null) {
            Log.d(TAG, "call sendBroadcastToPeerListenerService :" + actionName);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Follows the same pattern for property changes: the flag and key travel as two separate
     * extras instead of a bundle, and no result code is attached.
     */
    public void sendPropertyChangedToPeerListenerService(Context context, String actionName, boolean isLocalProperty, String key) {
        Intent intent = new Intent();
        intent.setAction(actionName);
        intent.putExtra(KEY_EXTRA_IS_LOCAL_PROPERTY, isLocalProperty);
        intent.putExtra(KEY_EXTRA_PROPERTY_KEY, key);
        if (context != null) {
            Log.d(TAG, "call sendPropertyChangedToPeerListenerService");
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }
}
