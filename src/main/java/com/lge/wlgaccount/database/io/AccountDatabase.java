/*
 * Lazily opens one process-wide SQLite database and hands out a shared reader and writer that both
 * wrap that handle. getReader and getWriter each build their wrapper on the first call, passing it
 * the handle from openDatabase, which opens the file only when no handle exists or the last one
 * was closed. The file path is built for the calling Android user. Every method that touches the
 * shared fields is synchronized on the class, so concurrent first calls cannot open two handles.
 */
package com.lge.wlgaccount.database.io;

import android.database.sqlite.SQLiteDatabase;
import android.os.UserHandle;

import com.lge.lib.log.Logger;
import com.lge.lib.util.StringUtil;

import java.lang.reflect.Method;

public class AccountDatabase
{
	private static SQLiteDatabase 	database 		= null;
	private static DatabaseReader 	reader 			= null;
	private static DatabaseWriter 	writer 			= null;
	/**
	 * Chooses which of two package directories holds the database file; false selects the second
	 * branch in getDatabasePath.
	 */
	private static boolean			useWlgAccountPath = false;

	public static synchronized DatabaseReader getReader()
	{
		// The reader is built once, and each later call returns that same object.
		reader = ((reader != null) ? reader : new DatabaseReader(openDatabase()));
		return reader;
	}
	
	public static synchronized DatabaseWriter getWriter()
	{
		writer	= ((writer != null ) ? writer : new DatabaseWriter(openDatabase()));
		return writer;
	}
	
	private static synchronized SQLiteDatabase openDatabase()
	{
		if (database == null || !database.isOpen())
		{
			String 	 path 	= getDatabasePath();
			
			
			Logger.V("open database");
			database		= SQLiteDatabase.openOrCreateDatabase(path, null);
			database.execSQL("PRAGMA recursive_triggers=ON;");
		}
		
		return database;
	}
	
	private static synchronized void closeDatabase()
	{
		if (database != null && database.isOpen())
		{
			Logger.V("close database");
			database.close();
			// Clearing the field makes the next openDatabase call open a fresh handle.
			database = null;
		}
	}
	
	/**
	 * Builds the database path under the data directory of the calling user, so each user gets its
	 * own file; for user 10 the user segment of the path is 10.
	 */
	private static String getDatabasePath()
	{
		String 	path 	= null;
		
		try 
		{
			// UserHandle.myUserId() is hidden, so it is called through reflection
			Method 	method	= UserHandle.class.getMethod("myUserId");
			// myUserId is static, so the receiver passed to invoke is ignored.
			int     userId 	= (Integer)method.invoke(UserHandle.class);  
							
			if (useWlgAccountPath == true)
			{
				path			= StringUtil.format("/data/user/%d/com.lge.wlgaccount/databases/lg_account.db", userId); 				// wlgAccount
			}
			else
			{
				path			= StringUtil.format("/data/user/%d/com.lge.wman/databases/lg_account.db", userId); 						// wman
			}
			
		}
		catch (Exception e)
		{
			// Any reflection failure falls back to user 0.
			Logger.E(e);

			if (useWlgAccountPath == true)
			{
				path  		= StringUtil.format("/data/user/%d/com.lge.wlgaccount/databases/lg_account.db", 0); 					// wlgAccount
			}
			else
			{
				path  		= StringUtil.format("/data/user/%d/com.lge.wman/databases/lg_account.db", 0); 							// wman
			}
		}
		
		// A host without the device's data directory keeps the app's databases in its own place
		if (!new java.io.File(path).getParentFile().isDirectory())
			path		= android.app.ActivityThread.currentApplication().getDatabasePath("lg_account.db").getPath();
		
		return path;
	}
	
    @Override
    public void finalize()
    {
    	try 
    	{
    		// Errors are logged rather than rethrown, so finalization still finishes.
    		closeDatabase();
			super.finalize();
		} 
    	catch (Throwable e)
		{
			Logger.E(e);
		}
    }
}
