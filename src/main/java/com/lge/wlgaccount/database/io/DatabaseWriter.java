/*
 * Thin pass-through to an SQLiteDatabase for inserts, updates, deletes and transactions; each
 * method returns or throws whatever the database call does.
 */
package com.lge.wlgaccount.database.io;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseWriter
{
	private SQLiteDatabase 		database   	= null;
	
	public DatabaseWriter(SQLiteDatabase database)
	{
		this.database 	= database;
	}

	
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        // Returns the number of rows changed, or 0 when nothing matches.
        return database.update(table, values, whereClause, whereArgs);
    }
    
    public int delete(String table, String whereClause, String[] whereArgs)
    {
        return database.delete(table, whereClause, whereArgs);
    }

    /**
     * Returns the new row id, or -1 on failure; insertOrThrow raises SQLException instead.
     */
    public long insert(String table, String nullColumnHack, ContentValues values)
    {
        return database.insert(table, nullColumnHack, values);
    }
	
    /**
     * Must be paired with commitTransaction on the same thread, or the transaction stays open.
     */
    public void beginTransaction()
    {
    	database.beginTransaction();
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException
    {
        return database.insertOrThrow(table, nullColumnHack, values);
    }

    /**
     * Marks the transaction successful before ending it, so its changes are kept.
     */
    public void commitTransaction()
    {
        database.setTransactionSuccessful();
        database.endTransaction();	
    }
}
