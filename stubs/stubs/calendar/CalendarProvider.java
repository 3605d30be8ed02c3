// Stand-in for the phone's calendar provider (authority com.android.calendar), which Robolectric
// lacks: an in-memory Events table that the start and the tests fill through the ContentResolver.
package stubs.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import stubs.store.Stores;

/**
 * Serves every query, insert, update and delete from one in-memory Events table whatever the URI,
 * unlike the platform's calendar provider, which sends each URI to its own table.
 */
public class CalendarProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = Stores.open(getClass());
		db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, eventLocation TEXT,"
				+ " dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER DEFAULT 0, rrule TEXT,"
				+ " eventTimezone TEXT, deleted INTEGER DEFAULT 0, visible INTEGER DEFAULT 1)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("Events", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("Events", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("Events", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
