/*
 * Persists two settings, an enabled flag and an integer access point, in the SETTINGS table
 * through RecordBase's serialized map. read loads them into public fields and store writes them
 * back. DatabaseSeeder's first write gives them the values true and 0.
 */
package com.lge.wlgaccount.database.db;

public class SettingsRecord extends RecordBase {

    public static final String TABLE_NAME = "SETTINGS";
    public static final String DATA_SET_NAME = "DATASET";
    public static final String ENABLED = "ENABLED";
    public static final String ACCESS_POINT = "ACCESS_POINT";

    private SettingsRecord() {
        super(TABLE_NAME, DATA_SET_NAME);
        enabled = false;
        accessPoint = 0;
    }

    public static SettingsRecord read() {
        SettingsRecord tempInstance = new SettingsRecord();
        tempInstance.load();
        return tempInstance;
    }

    public static boolean reset() {
        SettingsRecord tempInstance = new SettingsRecord();
        tempInstance.clear();
        return tempInstance.save();
    }

    @Override
    public RecordBase load() {
        // Without stored keys the defaults are false and 0.
        enabled = super.getBoolean(ENABLED, false);
        accessPoint = super.getInt(ACCESS_POINT, 0);
        return this;
    }

    @Override
    public boolean store() {
        super.putBoolean(ENABLED, enabled);
        // putLong widens the int, but its decimal string is the same, so getInt in load parses it
        // back unchanged.
        super.putLong(ACCESS_POINT, accessPoint);
        return super.save();
    }

    @Override
    public String toString() {
        return new StringBuffer().append(
                (new StringBuilder("enabled="))
                        .append(enabled).append("\n").toString()).append(
                (new StringBuilder("accessPoint=")).append(accessPoint).append(
                        "\n").toString()).toString();
    }

    public boolean enabled;
    public int accessPoint;

}
