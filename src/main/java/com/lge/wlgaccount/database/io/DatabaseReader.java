/*
 * Read side of the account database: it wraps a handle supplied by its creator and offers a raw
 * cursor query, plus a helper that reads one blob column of the first matching row and turns it
 * into an object.
 */
package com.lge.wlgaccount.database.io;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lge.lib.log.Logger;
import com.lge.lib.util.ArrayUtil;

public class DatabaseReader
{
	private SQLiteDatabase database	= null;
	
	public DatabaseReader(SQLiteDatabase database)
	{
		this.database 	= database;
	}
	
	/**
	 * Returns a cursor already moved to its first row; the caller owns it and must close it. A
	 * null table is rejected before reaching SQLite.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs) throws Exception
	{
		if (table == null)
		{
			throw new Exception("Invalid table");
		}
		
		Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);
		if (cursor == null)
		{
			throw new Exception("Invalid cursor");
		}
		
		cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * Returns null when no row matches or any step throws; the cursor is closed in every case.
	 */
	public Object queryObject(String table, String column, String selection, String[] selectionArgs)
	{
		Cursor cursor	= null;
		Object	object	= null;
		
		try 
		{
			cursor = query(table, new String[]{ column }, selection, selectionArgs);
			// Returns false on an empty result, leaving object null.
			if (cursor.moveToFirst())
			{
				object = ArrayUtil.toObject(cursor.getBlob(0));
			}
		} 
		catch (Exception e)
		{
			Logger.E(e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return object;
	}
}
