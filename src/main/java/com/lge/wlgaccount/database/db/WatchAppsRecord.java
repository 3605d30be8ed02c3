/*
 * Keeps a map from watch app ids to token strings in the WATCHAPPS table. apps aliases
 * RecordBase's map, so putApp, removeApp and clearAll edit what store saves. joinApps and getCount
 * report on the same live map.
 */
package com.lge.wlgaccount.database.db;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class WatchAppsRecord extends RecordBase {

    public static final String TABLE_NAME = "WATCHAPPS";
    public static final String DATA_SET_NAME = "DATASET";

    private WatchAppsRecord() {
        super(TABLE_NAME, DATA_SET_NAME);
        apps = null;
    }

    public static WatchAppsRecord read() {
        WatchAppsRecord tempInstance = new WatchAppsRecord();
        tempInstance.load();
        return tempInstance;
    }

    public static boolean reset() {
        WatchAppsRecord tempInstance = new WatchAppsRecord();
        tempInstance.clear();
        return tempInstance.save();
    }

    /**
     * The removal persists on store only because apps is the base map itself, not a copy.
     */
    public void removeApp(String id) {
        if (id != null)
            apps.remove(id);
    }

    public void putApp(String id, String tok) {
        if (id != null)
            apps.put(id, tok);
    }

    @Override
    public RecordBase load() {
        // After this, apps and RecordBase's map are one object.
        apps = super.getValues();
        return this;
    }

    @Override
    public boolean store() {
        super.putAll(apps);
        return super.save();
    }

    public void clearAll() {
        apps.clear();
    }

    // Comma-separated list of the stored app ids.
    public String joinApps() {
        StringBuffer buffer = new StringBuffer();
        // The loop body sits in the for-update clause. Each key gets a leading comma once the
        // buffer is non-empty, so keys a and b give "a,b". Order follows the map's iteration
        // order.
        for (Iterator iter = apps.entrySet().iterator(); iter.hasNext(); buffer
                .append((new StringBuilder()).append(
                        buffer.length() <= 0 ? "" : ",").append(
                        (String) ((Entry) iter.next()).getKey()).toString()))
            ;
        return buffer.toString();
    }

    public int getCount() {
        // Counts the entries in the live map, including unsaved changes.
        return apps.size();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (Iterator iter = apps.entrySet().iterator(); iter.hasNext();) {
            Entry entry = (Entry) iter.next();
            buffer.append((String) entry.getKey()).append("=").append(
                    (String) entry.getValue()).append("\n");
        }

        return buffer.toString();
    }

    private Map apps;
}
