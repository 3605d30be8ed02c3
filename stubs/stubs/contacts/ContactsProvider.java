// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks: in-memory raw_contacts and data tables that the start and the tests fill through the
// ContentResolver. Data rows are read with their raw contact's display name (its name row's
// data1), as ContactsContract.Data offers them; phone_lookup/NUMBER finds the contacts with that
// phone number.
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import stubs.store.Stores;

public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = Stores.open(getClass());
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT,"
				+ " deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
				+ " is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT)");
		db.execSQL("CREATE VIEW data_view AS SELECT data.*, (SELECT name.data1 FROM data name"
				+ " WHERE name.raw_contact_id = data.raw_contact_id AND name.mimetype = 'vnd.android.cursor.item/name')"
				+ " AS display_name FROM data");
		return true;
	}

	/** "raw_contacts" or "data", the first segment of the URI. */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if ("phone_lookup".equals(table)) {
			// the contacts with the phone number that ends the URI
			return db.query("data_view", projection, "mimetype = 'vnd.android.cursor.item/phone_v2' AND data1 = ?",
					new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		}
		return db.query("data".equals(table) ? "data_view" : table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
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
