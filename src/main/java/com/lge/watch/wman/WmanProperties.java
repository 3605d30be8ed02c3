/*
 * The static helpers serve PeerForWman's property calls and observer registration; the two
 * instance getters read the same way under the fixed app id QPAIR_APP_ID.
 */
package com.lge.watch.wman;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the manager's properties through its provider, content://com.lge.wman.property/&lt;local|peer&gt;/&lt;appId&gt;/&lt;key&gt;.
 * A value comes back as the type of the default; a missing or unreadable one as the default.
 */
public class WmanProperties {
    static final String PROPERTY_URI = "content://com.lge.wman.property/";
    private static final String QPAIR_APP_ID = "qpair";

    public <T> T getLocalWmanProperty(Context context, String key, T defaultValue) {
        return read(context, true, QPAIR_APP_ID, key, defaultValue);
    }

    public <T> T getPeerWmanProperty(Context context, String key, T defaultValue) {
        return read(context, false, QPAIR_APP_ID, key, defaultValue);
    }

    static Uri uri(boolean isLocal, String appId, String key) {
        return Uri.parse(PROPERTY_URI + (isLocal ? "local/" : "peer/") + appId + (key == null ? "" : "/" + key));
    }

    @SuppressWarnings("unchecked")
    static <T> T read(Context context, boolean isLocal, String appId, String key, T defaultValue) {
        String value = null;
        if (context == null) {
            return defaultValue;
        }
        Cursor cursor = context.getContentResolver().query(uri(isLocal, appId, key), null, null, null, null);
        if (cursor != null) {
            try {
                // Only column 0 of the first row is read; a null cursor, an empty result or a null
                // cell all fall back to the default.
                if (cursor.moveToFirst()) {
                    value = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            // E.g. default 5L with "12" stored gives 12L, while "abc" throws NumberFormatException
            // and gives 5L; a String or any other default returns the raw string, unchecked.
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(value);
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(value);
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(value);
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        return (T) value;
    }
}
