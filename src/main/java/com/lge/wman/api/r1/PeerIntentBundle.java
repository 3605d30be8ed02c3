/*
 * Copies typed extras between an Android Bundle and an intent in both directions. setExtra writes
 * a Bundle's entries into a remote IPeerIntent, and makeBundleFromIntent fills a Bundle from a
 * received Intent's extras. Both walk each key, test the value's runtime type in the same fixed
 * order and call the matching typed put. Values of any type outside that chain, such as a
 * Parcelable, are skipped without notice.
 */
package com.lge.wman.api.r1;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.lge.qpair.api.r2.IPeerIntent;

import java.util.ArrayList;

public class PeerIntentBundle {

	/**
	 * Each put on the IPeerIntent may throw RemoteException. One exception ends the whole loop, so
	 * keys after the failing one are not copied, and the error is only printed.
	 */
	public static void setExtra(final IPeerIntent intent, final Bundle extra)  {
		Log.i( "Luna PeerIntentBundle", "setExtra" );
		try {
			for (final String key : extra.keySet()) {
				Object value = extra.get(key);
				// The default values given to the typed getters do not take effect here, because
				// the key was just read back with a non-null value of that type.
				if (value instanceof Boolean) {
					intent.putBooleanExtra(key, extra.getBoolean(key, false));
				} else if (value instanceof boolean[]) {
					intent.putBooleanArrayExtra(key, extra.getBooleanArray(key));
				} else if (value instanceof Byte) {
					intent.putByteExtra(key, extra.getByte(key, (byte) 0));
				} else if (value instanceof byte[]) {
					intent.putByteArrayExtra(key, extra.getByteArray(key));
				} else if (value instanceof Character) {
					intent.putCharExtra(key, extra.getChar(key, ' '));
				} else if (value instanceof char[]) {
					intent.putCharArrayExtra(key, extra.getCharArray(key));
				} else if (value instanceof Double) {
					intent.putDoubleExtra(key, extra.getDouble(key, 0.0d));
				} else if (value instanceof double[]) {
					intent.putDoubleArrayExtra(key, extra.getDoubleArray(key));
				} else if (value instanceof Float) {
					intent.putFloatExtra(key, extra.getFloat(key, 0.0f));
				} else if (value instanceof float[]) {
					intent.putFloatArrayExtra(key, extra.getFloatArray(key));
				} else if (value instanceof Integer) {
					intent.putIntExtra(key, extra.getInt(key, 0));
				} else if (value instanceof int[]) {
					intent.putIntArrayExtra(key, extra.getIntArray(key));
				} else if (value instanceof Long) {
					intent.putLongExtra(key, extra.getLong(key, 0l));
				} else if (value instanceof long[]) {
					intent.putLongArrayExtra(key, extra.getLongArray(key));
				} else if (value instanceof String) {
					intent.putStringExtra(key, extra.getString(key, null));
				} else if (value instanceof String[]) {
					intent.putStringArrayExtra(key, extra.getStringArray(key));
				} else if (value instanceof ArrayList) {
					if (!((ArrayList<?>) value).isEmpty() && ((ArrayList<?>) value).get(0) instanceof String) {
						intent.putStringArrayListExtra(key, extra.getStringArrayList(key));
					}
				} else if (value instanceof CharSequence) {
					intent.putCharSequenceExtra(key, extra.getCharSequence(key, null));
				}
			}
		} catch (final RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds to the caller's Bundle rather than creating one, so existing entries stay unless a key
	 * from the intent overwrites them. With no extras it logs and returns, leaving extra
	 * unchanged.
	 */
	public static void makeBundleFromIntent(Bundle extra, Intent intent) {

		if (intent.getExtras() == null) {
			Log.e( "Luna PeerIntentBundle", "makeBundleFormIntent() intent extra is null");
			return;
		}

		Log.i( "Luna PeerIntentBundle", "makeBundleFromIntent" );

		for (final String key : intent.getExtras().keySet()) {
			Object value = intent.getExtras().get(key);
			if (value instanceof Boolean) {
				extra.putBoolean(key, intent.getBooleanExtra(key, false));
			} else if (value instanceof boolean[]) {
				extra.putBooleanArray(key, intent.getBooleanArrayExtra(key));
			} else if (value instanceof Byte) {
				extra.putByte(key, intent.getByteExtra(key, (byte) 0));
			} else if (value instanceof byte[]) {
				extra.putByteArray(key, intent.getByteArrayExtra(key));
			} else if (value instanceof Character) {
				extra.putChar(key, intent.getCharExtra(key, ' '));
			} else if (value instanceof char[]) {
				extra.putCharArray(key, intent.getCharArrayExtra(key));
			} else if (value instanceof Double) {
				extra.putDouble(key, intent.getDoubleExtra(key, 0.0d));
			} else if (value instanceof double[]) {
				extra.putDoubleArray(key, intent.getDoubleArrayExtra(key));
			} else if (value instanceof Float) {
				extra.putFloat(key, intent.getFloatExtra(key, 0.0f));
			} else if (value instanceof float[]) {
				extra.putFloatArray(key, intent.getFloatArrayExtra(key));
			} else if (value instanceof Integer) {
				extra.putInt(key, intent.getIntExtra(key, 0));
			} else if (value instanceof int[]) {
				extra.putIntArray(key, intent.getIntArrayExtra(key));
			} else if (value instanceof Long) {
				extra.putLong(key, intent.getLongExtra(key, 0l));
			} else if (value instanceof long[]) {
				extra.putLongArray(key, intent.getLongArrayExtra(key));
			} else if (value instanceof String) {
				extra.putString(key, intent.getStringExtra(key));
			} else if (value instanceof String[]) {
				extra.putStringArray(key, intent.getStringArrayExtra(key));
			} else if (value instanceof ArrayList) {
				if (!((ArrayList<?>) value).isEmpty() && ((ArrayList<?>) value).get(0) instanceof String) {
					extra.putStringArrayList(key, intent.getStringArrayListExtra(key));
				}
			} else if (value instanceof CharSequence) {
				extra.putCharSequence(key, intent.getCharSequenceExtra(key));
			}
		}

	}
}
