/*
 * Keeps a map from region-like keys to token strings in the SIGNIN table. isSignedIn treats a
 * key's presence as signed in. entries aliases RecordBase's own map, so putEntry, removeEntry and
 * clearAll change exactly what store then saves.
 */
package com.lge.wlgaccount.database.db;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SignInRecord extends RecordBase {

    public static final String TABLE_NAME = "SIGNIN";
    public static final String DATA_SET_NAME = "DATASET";

    /**
     * Reads the table on each call. Returns true even when the key's stored value is null.
     */
    public static boolean isSignedIn(String region) {
        SignInRecord record = read();
        return record.entries.containsKey(region);
    }

    private SignInRecord() {
        super(TABLE_NAME, DATA_SET_NAME);
        entries = null;
    }

    public static SignInRecord read() {
        SignInRecord tempInstance = new SignInRecord();
        tempInstance.load();
        return tempInstance;
    }
    
    public static boolean reset() {
        SignInRecord tempInstance = new SignInRecord();
        tempInstance.clear();
        return tempInstance.save();
    }

    /**
     * The removal persists on store only because entries is the base map itself. putAll alone
     * would never delete a key.
     */
    public void removeEntry(String id) {
        if (id != null)
            entries.remove(id);
    }

    public void putEntry(String id, String tok) {
        if (id != null)
            entries.put(id, tok);
    }

    @Override
    public RecordBase load() {
        // entries is not a copy: it is the same map object that save serializes.
        entries = super.getValues();
        return this;
    }

    @Override
    public boolean store() {
        super.putAll(entries);
        return super.save();
    }

    /**
     * If store follows, save deletes the stored row and inserts nothing, which leaves the table
     * empty.
     */
    public void clearAll() {
        entries.clear();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (Iterator iter = entries.entrySet().iterator(); iter.hasNext();) {
            Entry entry = (Entry) iter.next();
            buffer.append((String) entry.getKey()).append("=").append(
                    (String) entry.getValue()).append("\n");
        }
        return buffer.toString();
    }

    private Map entries;
}
