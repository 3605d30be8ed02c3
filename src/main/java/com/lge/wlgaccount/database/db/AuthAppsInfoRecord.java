/*
 * Persists one long value, LASTUPDATED, in the AUTHAPPSINFO table through RecordBase's serialized
 * map. read loads it into lastUpdated and store writes it back. DatabaseSeeder writes the same
 * table and key directly.
 */
package com.lge.wlgaccount.database.db;

public class AuthAppsInfoRecord extends RecordBase {

    public static final String TABLE_NAME = "AUTHAPPSINFO";
    public static final String DATA_SET_NAME = "DATASET";
    public static final String LAST_UPDATED = "LASTUPDATED";

    private AuthAppsInfoRecord() {
        super(TABLE_NAME, DATA_SET_NAME);
        lastUpdated = -1L;
    }

    public static AuthAppsInfoRecord read() {
        AuthAppsInfoRecord tempInstance = new AuthAppsInfoRecord();
        tempInstance.load();
        return tempInstance;
    }
    
    public static boolean reset() {
        AuthAppsInfoRecord tempInstance = new AuthAppsInfoRecord();
        tempInstance.clear();
        return tempInstance.save();
    }

    @Override
    public RecordBase load() {
        // When the key has never been stored the value is -1. A stored string that is not a number
        // makes getLong throw NumberFormatException.
        lastUpdated = super.getLong(LAST_UPDATED, -1L);
        return this;
    }

    @Override
    public boolean store() {
        super.putLong(LAST_UPDATED, lastUpdated);
        return super.save();
    }

    @Override
    public String toString() {
        return (new StringBuffer()).append((new StringBuilder())
                .append("Last Updated time =").append(lastUpdated).append(
                        "\n").toString()).toString();
    }

    public long lastUpdated;
}
