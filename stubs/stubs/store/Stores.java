// Part of the stand-in providers (stubs/calendar, stubs/contacts, stubs/media): each keeps the phone's
// one store in an in-memory SQLite database. A new one of a provider closes its last, which an earlier
// test's app left open (left to its finalizer, the close could come after Robolectric let go of it).
package stubs.store;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public final class Stores {
	private static final Map<Class<?>, SQLiteDatabase> sOpen = new HashMap<>();

	private Stores() {
	}

	/** A new empty store for the provider, closing the provider's last. */
	public static synchronized SQLiteDatabase open(Class<?> provider) {
		SQLiteDatabase last = sOpen.get(provider);
		if (last != null) {
			last.close();
		}
		SQLiteDatabase db = SQLiteDatabase.create(null);
		sOpen.put(provider, db);
		return db;
	}
}
