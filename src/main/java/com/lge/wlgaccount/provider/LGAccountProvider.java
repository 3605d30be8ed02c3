/*
 * Serves five account tables read-only through the authority com.lge.wlgaccount.provider. A static
 * UriMatcher maps each single-segment path to a code, and query turns that code into a table name
 * for SQLiteQueryBuilder. Insert, update and delete always throw SecurityException. onCreate opens
 * the database at once, so the helper builds or upgrades the schema before the first query.
 */
package com.lge.wlgaccount.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.lge.lib.log.Logger;

public class LGAccountProvider extends ContentProvider {

	/**
	 * These codes index the UriMatcher entries, and the path names equal both the SQLite table
	 * names and the table argument that Dataset passes.
	 */
	private static final int ACCOUNT_MATCH_CODE		= 0;
	private static final int SIGNIN_MATCH_CODE			= 1;
	private static final int TOKEN_MATCH_CODE			= 2;
	private static final int SETTINGS_MATCH_CODE		= 3;
	private static final int AUTHAPPS_MATCH_CODE		= 4;

	private static UriMatcher uriMatcher = null;
	static {
		// Paths that are not registered return NO_MATCH (-1) and reach the default branch in
		// query.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.lge.wlgaccount.provider", "ACCOUNT",   ACCOUNT_MATCH_CODE);
		uriMatcher.addURI("com.lge.wlgaccount.provider", "SIGNIN",	  SIGNIN_MATCH_CODE);
		uriMatcher.addURI("com.lge.wlgaccount.provider", "TOKEN",     TOKEN_MATCH_CODE);
		uriMatcher.addURI("com.lge.wlgaccount.provider", "SETTINGS",  SETTINGS_MATCH_CODE);
		uriMatcher.addURI("com.lge.wlgaccount.provider", "AUTHAPPS",  AUTHAPPS_MATCH_CODE);
	}

	/**
	 * Set in onCreate; if that failed, query hits a NullPointerException, which its catch turns
	 * into a null cursor.
	 */
	private AccountDatabaseHelper databaseHelper = null;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new SecurityException("You are not allowed to access here");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new SecurityException("You are not allowed to access here");
	}

	@Override
	public boolean onCreate() {
		boolean success = false;
		try {
			databaseHelper = new AccountDatabaseHelper(getContext());
			// Opening the writable database forces onCreate or onUpgrade of the helper to run here
			// rather than during the first query.
			databaseHelper.getWritableDatabase(); // will cause creating entire database to disk at first time
			// The helper is already non-null at this point, so success is false only when an
			// exception is thrown above.
			success = (databaseHelper != null);
		} catch (Exception e) {
			Logger.E(e);
		}
		return success;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			// Example: .../TOKEN matches code 2 and selects table TOKEN, while .../TOKEN/1 matches
			// nothing and throws IllegalArgumentException, which the catch below handles.
			switch (uriMatcher.match(uri)) {
			case ACCOUNT_MATCH_CODE:	queryBuilder.setTables("ACCOUNT");		break;
			case SIGNIN_MATCH_CODE:		queryBuilder.setTables("SIGNIN");		break;
			case TOKEN_MATCH_CODE:		queryBuilder.setTables("TOKEN");		break;
			case SETTINGS_MATCH_CODE:	queryBuilder.setTables("SETTINGS");	break;
			case AUTHAPPS_MATCH_CODE:	queryBuilder.setTables("AUTHAPPS");	break;
			default: throw new IllegalArgumentException(uri.toString());
			}
			SQLiteDatabase database = databaseHelper.getReadableDatabase();
			// Projection, selection, arguments and sort order come straight from the caller, with
			// no grouping or having clause.
			cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			if (cursor != null) {
				// The cursor is positioned on its first row before it is returned; a later
				// moveToFirst by the caller still works.
				cursor.moveToFirst();
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
		} catch (Exception e) {
			// Any failure is logged and null is returned; Dataset treats a null cursor as an empty
			// table.
			Logger.E(e);
			cursor = null;
		}
		return cursor;
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new SecurityException("You are not allowed to access here");
	}

}
