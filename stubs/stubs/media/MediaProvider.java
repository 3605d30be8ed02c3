/*
 * Stand-in for Android's media provider (the MediaStore content provider, authority "media"), which
 * the host that runs the app here (Robolectric) does not have. It keeps the external images, audio
 * and albums in SQLite: inserting a picture, looking up its file, its MIME type and deleting it work
 * as on a phone, and what a media scan reads from a file (size, its folder as bucket, date added) is
 * filled in from the file; an audio file's "album" joins it to that album. Queries take the caller's
 * selection in parentheses, as the provider does for apps that target SDK 23, and a URI that ends in
 * a row id names that row. The start and the tests register it.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

import stubs.store.Stores;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = Stores.open(getClass());
        mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT,"
                + " orientation INTEGER DEFAULT 0, _size INTEGER, width INTEGER, height INTEGER, latitude REAL,"
                + " longitude REAL, bucket_id INTEGER, bucket_display_name TEXT, mini_thumb_magic INTEGER)");
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, album_id INTEGER,"
                + " date_added INTEGER)");
        mDb.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, album_art TEXT)");
        return true;
    }

    /** external/images/media, external/audio/media or external/audio/albums */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() >= 3 && "images".equals(path.get(1))) {
            return "images";
        }
        if (path.size() >= 3 && "audio".equals(path.get(1))) {
            return "albums".equals(path.get(2)) ? "albums" : "audio";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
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

    /** The caller's selection goes in parentheses, as the platform's provider puts it. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        if (hasId(uri)) {
            builder.appendWhere("_id=");
            builder.appendWhereEscapeString(uri.getLastPathSegment());
        }
        return builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        if (!"images".equals(table(uri))) {
            return null;
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        File file = new File(String.valueOf(values.getAsString(MediaStore.MediaColumns.DATA)));
        if (!row.containsKey(MediaStore.MediaColumns.SIZE)) {
            row.put(MediaStore.MediaColumns.SIZE, file.length());
        }
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if ("images".equals(table) && file.getParentFile() != null) {
            row.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.getParent().toLowerCase().hashCode());
            row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        } else if ("audio".equals(table)) {
            String album = row.containsKey("album") ? row.getAsString("album") : file.getParentFile().getName();
            row.remove("album");
            ContentValues albumRow = new ContentValues();
            albumRow.put("album", album);
            mDb.insertWithOnConflict("albums", null, albumRow, SQLiteDatabase.CONFLICT_IGNORE);
            try (Cursor c = mDb.rawQuery("SELECT _id FROM albums WHERE album = ?", new String[]{album})) {
                c.moveToFirst();
                row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, c.getLong(0));
            }
        }
        long id = mDb.insert(table, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
    }
}
