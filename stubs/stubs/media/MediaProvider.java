/*
 * Stand-in for Android's media provider (the MediaStore content provider), which the host that
 * runs the app here (Robolectric) does not have. It keeps image rows in SQLite so that inserting
 * a picture, looking up its file, its MIME type and deleting it work as on a phone. The start and
 * the tests register it for the authority "media".
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, datetaken INTEGER, date_modified INTEGER, mime_type TEXT, orientation INTEGER,"
                + " _size INTEGER, width INTEGER, height INTEGER, latitude REAL, longitude REAL)");
        return true;
    }

    /**
     * A URI ending in a row id names that row: "_id=?" is added to the selection and the id to
     * its arguments.
     */
    private static String where(Uri uri, String selection) {
        if (!hasId(uri)) {
            return selection;
        }
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, count);
        }
        args[count] = uri.getLastPathSegment();
        return args;
    }

    private static boolean hasId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("[0-9]+");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(TABLE, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
    }
}
