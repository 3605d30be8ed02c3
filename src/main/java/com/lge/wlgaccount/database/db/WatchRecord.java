/*
 * Persists a device name and a version string in the WATCH table through RecordBase's serialized
 * map. read loads both strings into public fields, with null for a missing key. store writes both
 * fields back, null values included, and replaces the stored row.
 */
package com.lge.wlgaccount.database.db;

public class WatchRecord extends RecordBase {

    public static final String TABLE_NAME = "WATCH";
    public static final String DATA_SET_NAME = "DATASET";
    public static final String DEVICE_NAME = "DEVICE_NAME";
    public static final String VERSION = "VERSION";

    private WatchRecord() {
        super(TABLE_NAME, DATA_SET_NAME);
        deviceName = null;
        version = null;
    }

    public static WatchRecord read() {
        WatchRecord tempInstance = new WatchRecord();
        tempInstance.load();
        return tempInstance;
    }

    public static boolean reset() {
        WatchRecord tempInstance = new WatchRecord();
        tempInstance.clear();
        return tempInstance.save();
    }

    @Override
    public RecordBase load() {
        // A missing key yields null, and so does a key stored with a null value.
        deviceName = super.getString(DEVICE_NAME, null);
        version = super.getString(VERSION, null);
        return this;
    }

    @Override
    public boolean store() {
        super.putString(DEVICE_NAME, deviceName);
        super.putString(VERSION, version);
        return super.save();
    }

    @Override
    public String toString() {
        // The labels here differ from the map keys, so this text cannot be used to rebuild a
        // record.
        return (new StringBuffer()).append((new StringBuilder())
                .append("Device Name =").append(deviceName).append("\n")
                .toString()).append((new StringBuilder()).append("API Version =")
                .append(version).append("\n").toString()).toString();
    }

    public String deviceName;
    public String version;
}
