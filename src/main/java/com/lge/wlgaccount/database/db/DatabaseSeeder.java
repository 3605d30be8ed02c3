/*
 * Writes initial content into a given SQLiteDatabase for three tables. SETTINGS gets ENABLED true
 * and ACCESS_POINT 0, AUTHAPPS gets 21 fixed id/value pairs, and AUTHAPPSINFO gets a LASTUPDATED
 * time. Each table goes through the nested SqliteRecord, which fills a map in memory and
 * serializes it into the passed database rather than through AccountDatabase. Every store deletes
 * the table's rows before inserting one, so running seed again replaces earlier seed rows.
 */
package com.lge.wlgaccount.database.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lge.lib.util.ArrayUtil;
import com.lge.lib.util.DateTimeUtil;

public class DatabaseSeeder {

    public static void seed(SQLiteDatabase database) {
        // Each table gets a fresh SqliteRecord with its own empty map, so entries never leak from
        // one table into the next.
        SqliteRecord tempRecord = new SqliteRecord(database,
                SettingsRecord.TABLE_NAME, SettingsRecord.DATA_SET_NAME);
        // These are stored as the strings "true" and "0", the format SettingsRecord.load parses
        // with getBoolean and getInt.
        tempRecord.putBoolean(SettingsRecord.ENABLED, true);
        tempRecord.putInt(SettingsRecord.ACCESS_POINT, 0);
        tempRecord.store();
        tempRecord = new SqliteRecord(database, AuthAppsRecord.TABLE_NAME,
                AuthAppsRecord.DATA_SET_NAME);
        // Keys are the app ids that AuthAppsRecord.isAuthorized looks up. The values are stored
        // exactly as given.
        tempRecord.putString(
                "LGA.000000000000",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRALpI+6hYilS4eORygS3G0SUCAwEAAQ");
        tempRecord.putString(
                "LGA.hqlQORgTHKyg",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAOrSTbz4hkfrvl/UzWbIGO0CAwEAAQ");
        tempRecord.putString(
                "LGA.qzXXJRxOG8Nq",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAOD/reTr36DbAzRyOStOl/kCAwEAAQ");
        tempRecord.putString(
                "LGA.heNMq1oG4eax",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAKE/L8zlEQWCot3hmlYM93sCAwEAAQ");
        tempRecord.putString(
                "LGA.zyo6bbDApCyl",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRALvtwBWtqerz+by6HGvGmf0CAwEAAQ");
        tempRecord.putString(
                "LGA.HHHrNBb5ZmLa",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAPUQowFqQDXAq45PTxlasBkCAwEAAQ");
        tempRecord.putString(
                "LGA.QGdrikxmNvN2",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRALZAoC67IYq/dQoK5Ita2AsCAwEAAQ");
        tempRecord.putString(
                "LGA.X80XZWfsUXhm",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRALka11R0S29Z2e/Ee7C89HUCAwEAAQ");
        tempRecord.putString(
                "LGA.S0tiTOZq11Er",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAOC9qxyGuse7qa4zSYwpzCcCAwEAAQ");
        tempRecord.putString(
                "LGA.kKKSEyzklbdf",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAKI736hhaVJSyYj4xDnpjMsCAwEAAQ");
        tempRecord.putString(
                "LGA.XjQwi72Sza97",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAMQ3X8dajAd6Hf13+/V6YEMCAwEAAQ");
        tempRecord.putString(
                "LGA.u9uac1m7hbd3",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAOeFBabCv5h5S0cYq5HBsHcCAwEAAQ");
        tempRecord.putString(
                "LGA.yGp4fx1xR2Jg",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAOmkqi7ltROyEPlHhj2h0X8CAwEAAQ");
        tempRecord.putString(
                "LGA.48B9uA2uGhEy",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRANbQD8bzOP0UGjbzEBQuUlkCAwEAAQ");
        tempRecord.putString(
                "LGA.MSeufkRo0Hcn",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAMLMPy2QO2hyMwcNJq2RzA8CAwEAAQ");
        tempRecord.putString(
                "LGA.el5eQKpjlrzd",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAL5aIb3avaw29+myFSBr46ECAwEAAQ");
        tempRecord.putString(
                "LGA.is39TH5ZVIfE",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAMvQLsA3nxDzrouuGE15/nkCAwEAAQ");
        tempRecord.putString(
                "LGA.PpFqUpcqtZKF",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAMR8tqp7R53MjfEJZcLTsi0CAwEAAQ");
        tempRecord.putString(
                "LGA.2vWmonIKANkx",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRAMR2eQhRvzEyz1DZSRLy0AUCAwEAAQ");
        tempRecord.putString(
                "LGA.KFxWZNfEsx9m",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRALWjeRJ5429OMmGI4C0ll+kCAwEAAQ");
        tempRecord.putString(
                "LGA.4N3GQCzWnA8u",
                "MCwwDQYJKoZIhvcNAQEBBQADGwAwGAIRALf6xwLdrLwbYhU0qEmDGSECAwEAAQ");

        tempRecord.store();
        // These literals match AuthAppsInfoRecord's TABLE_NAME, DATA_SET_NAME and LAST_UPDATED, so
        // AuthAppsInfoRecord.read finds this value. Both places must change together.
        tempRecord = new SqliteRecord(database, "AUTHAPPSINFO", "DATASET");
        // putLong stores the number as its decimal string, which getLong parses back.
        tempRecord.putLong("LASTUPDATED", DateTimeUtil.currentTimeSeconds());
        tempRecord.store();
    }

    // Writes directly to the given database instead of the shared account database.
    public static class SqliteRecord extends RecordBase {

        @Override
        public RecordBase load() {
            return this;
        }

        @Override
        public boolean store() {
            // Unlike RecordBase.save, this inserts a row even for an empty map and reports the
            // insert's outcome. SQLiteDatabase.insert returns -1 on error, so returnCode is true
            // only when the row was added.
            boolean returnCode = false;
            ContentValues tempVal = new ContentValues();
            tempVal.put(column, ArrayUtil.toByteArray(super.getValues()));
            // A null where-clause removes every row, so the table holds just the row inserted
            // next.
            database.delete(table, null, null);
            if (database.insert(table, null, tempVal) != -1L)
                returnCode = true;
            return returnCode;
        }

        private SQLiteDatabase database;
        private String table;
        private String column;

        /**
         * With no explicit super call, RecordBase() runs and passes null names. That skips the
         * AccountDatabase query and leaves an empty map, while table and column are kept here for
         * store.
         */
        private SqliteRecord(SQLiteDatabase db, String tbl, String col) {
            database = null;
            table = null;
            column = null;
            database = db;
            table = tbl;
            column = col;
        }
    }
}
