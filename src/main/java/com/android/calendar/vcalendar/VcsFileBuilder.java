/*
 * Exports calendar events as a vCalendar 1.0 text file: CalendarHelper.queryEvents selects the
 * rows (PROJECTION columns, ordered by DTSTART), build writes the VCALENDAR wrapper, and
 * buildEvent turns each row into one VEVENT block through appendText, formatTime, durationMillis
 * and toVcsRule. The thread's interrupt flag is read before every event, so a caller stops a long
 * export by interrupting the building thread and gets VcsCanceledException. The cursor is closed
 * on every exit from build, whether it returns or throws.
 */
package com.android.calendar.vcalendar;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the phone's calendar events to a vCalendar 1.0 file: times in UTC, all-day events as
 * dates, recurrence rules in the vCalendar 1.0 grammar, text with line breaks or non-ASCII
 * characters as quoted-printable UTF-8.
 */
public class VcsFileBuilder {

	private static final String TAG = "VcsFileBuilder";

	private static final String CRLF = "\r\n";

	/**
	 * One day in milliseconds, 86,400,000; the L suffix makes the last multiplication long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * buildEvent reads these columns by position, 0 title through 8 time zone, so reordering or
	 * inserting entries here means changing those indexes too.
	 */
	private static final String[] PROJECTION = { Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION,
			Events.DTSTART, Events.DTEND, Events.DURATION, Events.ALL_DAY, Events.RRULE, Events.EVENT_TIMEZONE };

	/**
	 * Groups: 1 sign, 2 weeks, 3 days, 4 hours, 5 minutes, 6 seconds; every part is optional, so a
	 * bare "P" also matches and yields 0.
	 */
	private static final Pattern DURATION = Pattern
			.compile("([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

	/**
	 * Group 1 is the optional sign, 2 the ordinal, 3 the two-letter day: "-1FR" gives "-", "1" and
	 * "FR".
	 */
	private static final Pattern ORDINAL_DAY = Pattern.compile("([+-]?)(\\d+)(\\w\\w)");

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, because Calendar numbers Sunday 1 through Saturday
	 * 7.
	 */
	private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	/**
	 * Returns false when the calendar cannot be read or the file cannot be written.
	 */
	public static boolean build(Context context, String path) throws VcsCanceledException {
		// A null cursor means the provider gave no result; the method returns before the output
		// file is opened.
		Cursor cursor = CalendarHelper.queryEvents(context, PROJECTION);
		if (cursor == null) {
			Log.e(TAG, "no calendar to read");
			return false;
		}
		// FileOutputStream truncates any existing file at path; try-with-resources closes the
		// writer before the finally block closes the cursor.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
			writer.write("BEGIN:VCALENDAR" + CRLF + "VERSION:1.0" + CRLF);
			while (cursor.moveToNext()) {
				// Thread.interrupted clears the flag as it reads it; the exception is not caught
				// here (only IOException is), and finally still closes the cursor.
				if (Thread.interrupted()) {
					throw new VcsCanceledException("canceled at event " + cursor.getPosition());
				}
				writer.write(buildEvent(cursor));
			}
			writer.write("END:VCALENDAR" + CRLF);
			return true;
		}
		catch (IOException e) {
			Log.e(TAG, "cannot write " + path + ": " + e.getMessage());
			return false;
		}
		finally {
			cursor.close();
		}
	}

	private static String buildEvent(Cursor cursor) {
		// Column indexes follow PROJECTION: 6 ALL_DAY, 3 DTSTART, 4 DTEND, 5 DURATION.
		boolean allDay = cursor.getInt(6) != 0;
		long start = cursor.getLong(3);
		// Repeating events keep a duration instead of an end
		long end = cursor.isNull(4) ? start + durationMillis(cursor.getString(5), allDay) : cursor.getLong(4);
		StringBuilder sb = new StringBuilder("BEGIN:VEVENT").append(CRLF);
		appendText(sb, "SUMMARY", cursor.getString(0));
		appendText(sb, "DESCRIPTION", cursor.getString(1));
		appendText(sb, "LOCATION", cursor.getString(2));
		sb.append("DTSTART:").append(formatTime(start, allDay)).append(CRLF);
		sb.append("DTEND:").append(formatTime(end, allDay)).append(CRLF);
		String rrule = cursor.getString(7);
		if (rrule != null && !rrule.isEmpty()) {
			// All-day events and rows without a zone read the start in UTC, as formatTime does;
			// TimeZone.getTimeZone gives GMT for an id it does not know.
			String zone = allDay || cursor.isNull(8) ? "UTC" : cursor.getString(8);
			// A null rule means the frequency has no vCalendar 1.0 form; the event is then written
			// without RRULE, as a single occurrence.
			String rule = toVcsRule(rrule, start, TimeZone.getTimeZone(zone));
			if (rule != null) {
				sb.append("RRULE:").append(rule).append(CRLF);
			}
		}
		return sb.append("END:VEVENT").append(CRLF).toString();
	}

	/**
	 * Null or empty values add no property line. A value made only of printable ASCII (32 to 126)
	 * is written as is; any other character, including CR, LF or tab, switches the whole value to
	 * quoted-printable of its UTF-8 bytes.
	 */
	private static void appendText(StringBuilder sb, String name, String value) {
		if (value == null || value.isEmpty()) {
			return;
		}
		boolean plain = true;
		for (int i = 0; i < value.length() && plain; i++) {
			plain = value.charAt(i) >= 32 && value.charAt(i) < 127;
		}
		if (plain) {
			sb.append(name).append(':').append(value).append(CRLF);
			return;
		}
		sb.append(name).append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			// '=' is escaped because it starts every escape: "é" is bytes C3 A9 and becomes
			// "=C3=A9", and "a=b" becomes "a=3Db".
			if (c >= 32 && c < 127 && c != '=') {
				sb.append((char) c);
			}
			else {
				sb.append(String.format(Locale.US, "=%02X", c));
			}
		}
		sb.append(CRLF);
	}

	/**
	 * All-day events are stored from UTC midnight, so their dates are read in UTC as well.
	 */
	private static String formatTime(long millis, boolean allDay) {
		// A new formatter per call, always set to UTC: 0 ms gives "19700101T000000Z", or
		// "19700101" for an all-day event.
		SimpleDateFormat format = new SimpleDateFormat(allDay ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(millis);
	}

	/**
	 * An RFC 2445 duration such as "P1D" or "PT1H30M"; none gives one day for all-day events.
	 */
	private static long durationMillis(String duration, boolean allDay) {
		// A missing or unparsable duration gives one day for all-day events and 0 otherwise, so
		// DTEND then equals DTSTART.
		Matcher m = duration == null ? null : DURATION.matcher(duration);
		if (m == null || !m.matches()) {
			return allDay ? DAY : 0;
		}
		// Example: "PT1H30M" gives ((1 * 60 + 30) * 60 + 0) * 1000 = 5,400,000 ms; "P1W2D" gives
		// (1 * 7 + 2) days.
		long millis = (number(m.group(2)) * 7 + number(m.group(3))) * DAY
				+ ((number(m.group(4)) * 60 + number(m.group(5))) * 60 + number(m.group(6))) * 1000;
		return "-".equals(m.group(1)) ? -millis : millis;
	}

	private static long number(String digits) {
		// An absent group counts as 0.
		return digits == null ? 0 : Long.parseLong(digits);
	}

	/**
	 * Turns an RFC 2445 rule ("FREQ=WEEKLY;BYDAY=MO,WE;COUNT=10") into vCalendar 1.0 ("W1 MO WE #10").
	 * Returns null for a frequency that vCalendar 1.0 cannot express.
	 */
	private static String toVcsRule(String rrule, long start, TimeZone zone) {
		// Keys are upper-cased, values kept exactly as given; a part without '=' or starting with
		// '=' is skipped, and a repeated key keeps its last value.
		Map<String, String> parts = new HashMap<String, String>();
		for (String part : rrule.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				parts.put(part.substring(0, eq).toUpperCase(Locale.US), part.substring(eq + 1));
			}
		}
		// The start is read in the event's zone, so the default weekday, day of month and month
		// are the local ones.
		Calendar first = Calendar.getInstance(zone, Locale.US);
		first.setTimeInMillis(start);
		String freq = parts.get("FREQ");
		// No INTERVAL means every period, 1.
		String interval = parts.containsKey("INTERVAL") ? parts.get("INTERVAL") : "1";
		String byDay = parts.get("BYDAY");
		StringBuilder sb = new StringBuilder();
		if ("DAILY".equals(freq)) {
			sb.append('D').append(interval);
		}
		else if ("WEEKLY".equals(freq)) {
			// Without BYDAY the start's weekday is used: FREQ=WEEKLY;INTERVAL=2 starting on a
			// Tuesday gives "W2 TU".
			sb.append('W').append(interval).append(' ')
					.append(byDay != null ? byDay.replace(',', ' ') : DAYS[first.get(Calendar.DAY_OF_WEEK) - 1]);
		}
		else if ("MONTHLY".equals(freq) && byDay != null) {
			// "2TU" is the second Tuesday: "2+ TU"; "-1FR" the last Friday: "1- FR"
			sb.append("MP").append(interval);
			// Entries that do not match ORDINAL_DAY, such as a bare "MO", are dropped, which can
			// leave only "MP1".
			for (String day : byDay.split(",")) {
				Matcher m = ORDINAL_DAY.matcher(day);
				if (m.matches()) {
					sb.append(' ').append(m.group(2)).append("-".equals(m.group(1)) ? '-' : '+').append(' ').append(m.group(3));
				}
			}
		}
		else if ("MONTHLY".equals(freq)) {
			String day = parts.get("BYMONTHDAY");
			// Without BYMONTHDAY the start's day of month is used; a leading minus moves to the
			// end, so "-1" becomes "1-", and anything else is copied unchanged.
			sb.append("MD").append(interval).append(' ').append(day == null ? String.valueOf(first.get(Calendar.DAY_OF_MONTH))
					: day.startsWith("-") ? day.substring(1) + "-" : day);
		}
		else if ("YEARLY".equals(freq)) {
			String month = parts.get("BYMONTH");
			// Calendar.MONTH counts from 0, hence the +1: a start in March gives "YM1 3".
			sb.append("YM").append(interval).append(' ')
					.append(month == null ? String.valueOf(first.get(Calendar.MONTH) + 1) : month.replace(',', ' '));
		}
		else {
			// FREQ values are compared case-sensitively, so anything but upper-case DAILY, WEEKLY,
			// MONTHLY or YEARLY, including a missing FREQ, yields null.
			return null;
		}
		// vCalendar 1.0 repeats twice when no end is given: #0 is forever
		if (parts.containsKey("COUNT")) {
			// COUNT is preferred when a rule has both COUNT and UNTIL.
			sb.append(" #").append(parts.get("COUNT"));
		}
		else if (parts.containsKey("UNTIL")) {
			// UNTIL is copied verbatim as its date-time text.
			sb.append(' ').append(parts.get("UNTIL"));
		}
		else {
			sb.append(" #0");
		}
		return sb.toString();
	}
}
