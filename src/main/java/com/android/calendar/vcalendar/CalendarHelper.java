package com.android.calendar.vcalendar;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

/**
 * Reads the phone's calendar events for the copy. Deleted events are never read; events of hidden
 * calendars only in test mode.
 */
public class CalendarHelper {

	public static boolean testMode = false;

	static Cursor queryEvents(Context context, String[] projection) {
		String selection = Events.DELETED + "=0";
		if (!testMode) {
			selection += " AND " + Events.VISIBLE + "=1";
		}
		return context.getContentResolver().query(Events.CONTENT_URI, projection, selection, null, Events.DTSTART);
	}

	public static int getEventCount(Context context) {
		Cursor cursor = queryEvents(context, new String[] { Events._ID });
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		}
		finally {
			cursor.close();
		}
	}
}
