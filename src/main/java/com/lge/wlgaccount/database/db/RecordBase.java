/*
 * Base for records that keep all their data as one Map, serialized with ArrayUtil.toByteArray into
 * a single column of one table. The constructor loads the map through AccountDatabase's reader.
 * Subclasses copy between the map and their fields in load and store, then call save to write it
 * back through the writer. Typed getters and putters keep every value as a string and convert
 * numbers and booleans on the way in and out.
 */
package com.lge.wlgaccount.database.db;

import android.content.ContentValues;

import com.lge.lib.util.ArrayUtil;
import com.lge.wlgaccount.database.io.AccountDatabase;

import java.util.HashMap;
import java.util.Map;

abstract class RecordBase {

    protected RecordBase() {
        this(null, null);
    }

    /**
     * The query runs only when both names are non-null. When either is null, or the query returns
     * null, the record starts from an empty HashMap. A stored object is cast to HashMap.
     */
    protected RecordBase(String tableName, String dataColumn) {
        this.tableName = null;
        this.dataColumn = null;
        values = null;

        this.tableName = tableName;
        this.dataColumn = dataColumn;
        Object tempValues = null;

        if (tableName != null && dataColumn != null)
            tempValues = AccountDatabase.getReader().queryObject(tableName,
                    dataColumn, null, null);

        values = tempValues != null ? (HashMap) tempValues : new HashMap();
    }

    /**
     * A stored value that is not a number, or a key held with a null value, makes parseInt throw
     * NumberFormatException instead of returning the default.
     */
    protected int getInt(String key, int defaultValue) {
        return values.containsKey(key) ? Integer.parseInt((String) values
                .get(key)) : defaultValue;
    }

    protected long getLong(String key, long defaultValue) {
        return values.containsKey(key) ? Long.parseLong((String) values
                .get(key)) : defaultValue;
    }

    protected String getString(String key, String defaultValue) {
        return values.containsKey(key) ? (String) values.get(key)
                : defaultValue;
    }

    protected void putAll(Map map) {
        if (map != null)
            values.putAll(map);
    }

    // Replaces the stored row with the serialized map; nothing is written when the map is empty.
    protected boolean save() {
        // The delete runs before the size check, so saving an empty map clears the table. The
        // method returns true in every case.
        AccountDatabase.getWriter().delete(tableName, null, null);
        if (values.size() != 0) {
            ContentValues tempCV = new ContentValues();
            tempCV.put(dataColumn, ArrayUtil.toByteArray(values));
            AccountDatabase.getWriter().insert(tableName, null, tempCV);
        }

        return true;
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        // Only a case-insensitive "true" parses as true. Any other stored string, null included,
        // gives false rather than the default.
        return values.containsKey(key) ? Boolean.parseBoolean((String) values
                .get(key)) : defaultValue;
    }

    protected void putInt(String key, int value) {
        // A null key is dropped silently. Values are turned into strings so the typed getters can
        // parse them later.
        if (key != null)
            values.put(key, String.valueOf(value));
    }

    protected void putLong(String key, long value) {
        if (key != null)
            values.put(key, String.valueOf(value));
    }

    protected void putString(String key, String value) {
        if (key != null)
            values.put(key, value);
    }

    protected void putBoolean(String key, boolean value) {
        if (key != null)
            values.put(key, String.valueOf(value));
    }

    protected boolean clear() {
        values.clear();
        return true;
    }

    protected boolean isEmpty() {
        return values.size() == 0 ? true : false;
    }

    protected Map getValues() {
        // Returns the live map, not a copy. Subclasses that keep this reference edit the data that
        // save writes.
        return values;
    }

    public abstract RecordBase load();

    public abstract boolean store();

    private String tableName;
    private String dataColumn;
    private Map values;
}
