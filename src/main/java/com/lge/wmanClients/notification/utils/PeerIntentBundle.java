/*
 * Copies every extra of an Intent into a caller-supplied Bundle, choosing the typed put method
 * that matches each value's runtime class. Values whose type matches no branch are skipped
 * silently, and an Intent without extras leaves the bundle untouched. For example, extras {a: 1,
 * b: "x", c: an empty ArrayList} add an int under a and a String under b, while c is dropped.
 */
package com.lge.wmanClients.notification.utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class PeerIntentBundle {
    public PeerIntentBundle() {
    }

    /**
     * The bundle is filled in place and nothing is returned; keys already present in it are
     * overwritten by intent values with the same key.
     */
    public static void makeBundleFromIntent(Bundle bundle, Intent intent) {
        if(intent.getExtras() == null) {
            Log.e("Watch", "makeBundleFormIntent() intent extra is null");
            return;
        }
        Log.i("Watch", "makeBundleFromIntent");

        Iterator<String> keyIterator = intent.getExtras().keySet().iterator();

        while(keyIterator.hasNext()) {
            String key = keyIterator.next();
            Object value = intent.getExtras().get(key);
            if(value instanceof Boolean) {
                bundle.putBoolean(key, intent.getBooleanExtra(key, false));
            } else if(value instanceof Boolean[] || value instanceof boolean[]) {
                bundle.putBooleanArray(key, intent.getBooleanArrayExtra(key));
            } else if(value instanceof Byte) {
                bundle.putByte(key, intent.getByteExtra(key, (byte)0));
            } else if(!(value instanceof Byte[]) && !(value instanceof byte[])) {
                if(value instanceof Character) {
                    bundle.putChar(key, intent.getCharExtra(key, ' '));
                } else if(value instanceof Character[] || value instanceof char[]) {
                    bundle.putCharArray(key, intent.getCharArrayExtra(key));
                } else if(value instanceof Double) {
                    bundle.putDouble(key, intent.getDoubleExtra(key, 0.0D));
                } else if(value instanceof Double[] || value instanceof double[]) {
                    bundle.putDoubleArray(key, intent.getDoubleArrayExtra(key));
                } else if(value instanceof Float) {
                    bundle.putFloat(key, intent.getFloatExtra(key, 0.0F));
                } else if(value instanceof Float[] || value instanceof float[]) {
                    bundle.putFloatArray(key, intent.getFloatArrayExtra(key));
                } else if(value instanceof Integer) {
                    bundle.putInt(key, intent.getIntExtra(key, 0));
                } else if(value instanceof Integer[] || value instanceof int[]) {
                    bundle.putIntArray(key, intent.getIntArrayExtra(key));
                } else if(value instanceof Long) {
                    bundle.putLong(key, intent.getLongExtra(key, 0L));
                } else if(value instanceof Long[] || value instanceof long[]) {
                    bundle.putLongArray(key, intent.getLongArrayExtra(key));
                } else if(value instanceof String) {
                    bundle.putString(key, intent.getStringExtra(key));
                } else if(value instanceof String[]) {
                    bundle.putStringArray(key, intent.getStringArrayExtra(key));
                } else if(value instanceof ArrayList) {
                    // Only a non-empty list whose first element is a String is copied as a String
                    // list; an empty list or one of any other element type is skipped.
                    if(!((ArrayList)value).isEmpty() && ((ArrayList)value).get(0) instanceof String) {
                        bundle.putStringArrayList(key, intent.getStringArrayListExtra(key));
                    }
                } else if(value instanceof CharSequence) {
                    bundle.putCharSequence(key, intent.getCharSequenceExtra(key));
                }
            } else {
                bundle.putByteArray(key, intent.getByteArrayExtra(key));
            }
        }

    }
}
