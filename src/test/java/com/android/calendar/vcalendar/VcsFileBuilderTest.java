/*
 * Exports the stub calendar provider's events through VcsFileBuilder and compares the written
 * vCalendar text. Each test first inserts rows through the content resolver. build() then runs the
 * exporter into a cache file and reads it back. Most tests match the whole output, and the
 * repeating-event test matches only the lines of each event.
 */
package com.android.calendar.vcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.calendar.CalendarProvider;

@RunWith(RobolectricTestRunner.class)
public class VcsFileBuilderTest {

	private static final long JAN_1_2024_10H = 1704103200000L;
	private static final long HOUR = 3600000L;

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Registers the stub provider under the calendar authority, so the resolver's inserts and
		// the exporter's queries both reach it.
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
	}

	/**
	 * Column is either DTEND or DURATION. Its value is stored as text in both cases, so a DTEND
	 * value is sent as the string form of the millisecond number.
	 */
	private void insert(String title, long start, String column, Object endOrDuration, String rrule) {
		ContentValues values = new ContentValues();
		values.put(Events.TITLE, title);
		values.put(Events.DTSTART, start);
		values.put(column, endOrDuration.toString());
		values.put(Events.RRULE, rrule);
		// Every event from this helper gets a fixed zone. The by-date monthly rule depends on it,
		// as the test's own comment shows.
		values.put(Events.EVENT_TIMEZONE, "Asia/Seoul");
		context.getContentResolver().insert(Events.CONTENT_URI, values);
	}

	private String build() throws Exception {
		File file = new File(context.getCacheDir(), "events.vcs");
		// The exporter must report success before the file is read. The file is decoded as UTF-8
		// to match the CHARSET the output declares.
		assertTrue(VcsFileBuilder.build(context, file.getPath()));
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void plainEventInUtcWithQuotedPrintableTextAndNoDeletedOrHiddenEvents() throws Exception {
		ContentValues values = new ContentValues();
		values.put(Events.TITLE, "Lunch");
		values.put(Events.DESCRIPTION, "with Mia\nand Jun");
		values.put(Events.EVENT_LOCATION, "Café");
		values.put(Events.DTSTART, JAN_1_2024_10H);
		values.put(Events.DTEND, JAN_1_2024_10H + HOUR);
		context.getContentResolver().insert(Events.CONTENT_URI, values);
		// The same values are inserted three times: plain, then marked deleted, then visible set
		// to 0 with deleted reset. Only the first may appear in the output.
		values.put(Events.DELETED, 1);
		context.getContentResolver().insert(Events.CONTENT_URI, values);
		values.put(Events.DELETED, 0);
		values.put(Events.VISIBLE, 0);
		context.getContentResolver().insert(Events.CONTENT_URI, values);

		// Quoted-printable turns the newline into =0A and the accented letter into its two UTF-8
		// bytes, =C3=A9. The title needs no encoding.
		assertEquals("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\nSUMMARY:Lunch\r\n"
				+ "DESCRIPTION;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:with Mia=0Aand Jun\r\n"
				+ "LOCATION;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Caf=C3=A9\r\n"
				+ "DTSTART:20240101T100000Z\r\nDTEND:20240101T110000Z\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n", build());
		// The helper's count must also leave out the deleted and hidden rows.
		assertEquals(1, CalendarHelper.getEventCount(context));
	}

	@Test
	public void allDayEventAsDates() throws Exception {
		ContentValues values = new ContentValues();
		values.put(Events.TITLE, "Holiday");
		values.put(Events.DTSTART, 1709596800000L);
		values.put(Events.DTEND, 1709596800000L + 24 * HOUR);
		values.put(Events.ALL_DAY, 1);
		context.getContentResolver().insert(Events.CONTENT_URI, values);

		// An all-day event is written as date-only values with no time or Z, and its end is the
		// next day.
		assertEquals("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\nSUMMARY:Holiday\r\n"
				+ "DTSTART:20240305\r\nDTEND:20240306\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n", build());
	}

	@Test
	public void repeatingEventsEndAfterTheirDurationAndRepeatInVCalendarRules() throws Exception {
		// The 90-minute duration gives a DTEND at 11:30 for the 10:00 start. The weekly rule on
		// two days with a count of 10 becomes W1 MO WE #10.
		insert("Standup", JAN_1_2024_10H, Events.DURATION, "PT1H30M", "FREQ=WEEKLY;BYDAY=MO,WE;COUNT=10");
		insert("Review", JAN_1_2024_10H + 4 * 24 * HOUR, Events.DURATION, "P1D", "FREQ=MONTHLY;INTERVAL=2;BYDAY=-1FR");
		insert("Rent", JAN_1_2024_10H + 30 * 24 * HOUR + 10 * HOUR, Events.DTEND, JAN_1_2024_10H + 30 * 24 * HOUR + 11 * HOUR, "FREQ=MONTHLY;UNTIL=20241231T000000Z");
		insert("Anniversary", JAN_1_2024_10H, Events.DURATION, "PT1H", "FREQ=YEARLY");

		String vcs = build();
		assertTrue(vcs, vcs.contains("SUMMARY:Standup\r\nDTSTART:20240101T100000Z\r\nDTEND:20240101T113000Z\r\n"
				+ "RRULE:W1 MO WE #10\r\n"));
		// P1D puts the end one day after the start. The last Friday of every second month becomes
		// MP2 1- FR, and with no count or end #0 follows, which vCalendar 1.0 reads as repeating
		// without end.
		assertTrue(vcs, vcs.contains("DTEND:20240106T100000Z\r\nRRULE:MP2 1- FR #0\r\n"));
		// 20:00 UTC on the 31st of January is the 1st of February in Seoul, the event's zone
		assertTrue(vcs, vcs.contains("SUMMARY:Rent\r\nDTSTART:20240131T200000Z\r\nDTEND:20240131T210000Z\r\n"
				+ "RRULE:MD1 1 20241231T000000Z\r\n"));
		// A yearly rule with no count becomes YM1 1 #0, repeating in the same month without end.
		assertTrue(vcs, vcs.contains("SUMMARY:Anniversary\r\nDTSTART:20240101T100000Z\r\nDTEND:20240101T110000Z\r\n"
				+ "RRULE:YM1 1 #0\r\n"));
	}
}
