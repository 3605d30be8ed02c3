// Stand-in for the phone's media store (the platform media provider, authority "media"), which
// Robolectric lacks: the external images, audio and albums that are added to it, kept in SQLite with
// what a media scan reads from each file (size, its folder as bucket, date added); queries take the
// caller's selection as the provider does for apps that target SDK 23 (wrapped in parentheses).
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

public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, bucket_id INTEGER,"
				+ " bucket_display_name TEXT, date_added INTEGER, orientation INTEGER DEFAULT 0, mini_thumb_magic INTEGER)");
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, album_id INTEGER,"
				+ " date_added INTEGER)");
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, album_art TEXT)");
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

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table(uri));
		if (uri.getPathSegments().size() == 4) {
			builder.appendWhere("_id = " + ContentUris.parseId(uri));
		}
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Adds the file at _data: its size, folder and time come from the file; an audio file's
	 * "album" joins it to that album.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, file.getPath());
		row.put(MediaStore.MediaColumns.SIZE, file.length());
		row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		if ("images".equals(table)) {
			row.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.getParent().toLowerCase().hashCode());
			row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		} else {
			String album = values.containsKey("album") ? values.getAsString("album") : file.getParentFile().getName();
			ContentValues albumRow = new ContentValues();
			albumRow.put("album", album);
			db.insertWithOnConflict("albums", null, albumRow, SQLiteDatabase.CONFLICT_IGNORE);
			Cursor c = db.rawQuery("SELECT _id FROM albums WHERE album = ?", new String[] { album });
			c.moveToFirst();
			row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, c.getLong(0));
			c.close();
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
