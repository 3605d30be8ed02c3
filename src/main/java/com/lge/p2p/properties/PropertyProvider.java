package com.lge.p2p.properties;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lge.p2p.utils.Logging;

import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Gives other modules and apps the properties at content://&lt;authority&gt;/&lt;local|peer&gt;/&lt;appId&gt;/&lt;key&gt;.
 * A query answers one row whose column 0 is the value as text, or no row for an unknown key; an
 * update stores the one value it is given, notifies the uri and posts PropertyChanged.
 */
public class PropertyProvider extends ContentProvider {
    private static final String[] COLUMNS = { "value" };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Object value = preferences(path).getAll().get(path.get(2));
        if (value != null) {
            cursor.addRow(new Object[] { String.valueOf(value) });
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || values == null || values.size() != 1) {
            return 0;
        }
        Map.Entry<String, Object> entry = values.valueSet().iterator().next();
        String key = path.get(2);
        put(preferences(path).edit(), key, entry.getValue()).commit();
        Logging.d(uri, entry.getValue());

        getContext().getContentResolver().notifyChange(uri, null);
        EventBus.getDefault().post(new PropertiesEvent.PropertyChanged(path.get(1) + "/" + key,
                "local".equals(path.get(0))));
        return 1;
    }

    private SharedPreferences preferences(List<String> path) {
        return Properties.from(getContext(), "local".equals(path.get(0)), path.get(1));
    }

    /**
     * Stores a value under its own type; anything but a boolean or number is kept as text.
     */
    public static SharedPreferences.Editor put(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            return editor.remove(key);
        } else if (value instanceof Boolean) {
            return editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            return editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            return editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            return editor.putFloat(key, (Float) value);
        }
        return editor.putString(key, String.valueOf(value));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
