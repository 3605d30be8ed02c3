/*
 * Converts between date-time text, epoch seconds and epoch milliseconds, and computes offsets from
 * the current clock. Parsing goes through toTimestamp, which tries the caller's pattern with the
 * private timestamp(format, ...). Only on a ParseException does it fall back to the private
 * overload that tries each pattern in formatList in turn; every parsing path reports failure as -1
 * instead of throwing. Formatting builds a new SimpleDateFormat per call, so no formatter is
 * shared between threads. A null zone or locale falls back to the device default zone and
 * Locale.US.
 */
package com.lge.lib.util;

import android.content.Context;

import com.lge.lib.log.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil 
{
	/** TimeZone for GMT */
	public static TimeZone TIMEZONE_GMT = TimeZone.getTimeZone("GMT");
	
	/** TimeZone for the Korean time (GMT + 9:00) */
	public static TimeZone TIMEZONE_KR = TimeZone.getTimeZone("GMT+9");
	
	/**
	 * Parses dateTime with one pattern and returns whole seconds since the epoch, truncating
	 * milliseconds: an instant 1,500 ms after the epoch gives 1. ParseException and bad-pattern
	 * exceptions propagate so that toTimestamp can tell them apart.
	 */
	private static long timestamp(String format, String dateTime, TimeZone timeZone, Locale locale) throws Exception
	{
		if (StringUtil.empty(dateTime)) 
		{
			// A NullPointerException here is not a ParseException, so toTimestamp treats empty
			// input as a hard failure and skips the formatList fallback.
			throw new NullPointerException("Invalid date");
		}

		long timestamp = -1;

		timeZone = (timeZone != null ? timeZone : TimeZone.getDefault());
		locale = (locale != null ? locale : Locale.US);

		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		sdf.setTimeZone(timeZone);

		Date d = sdf.parse(dateTime);

		if (d != null)
		{
			timestamp = (d.getTime() / 1000L);
		}

		return timestamp;
	}
	
	/**
	 * Fallback parser that tries formatList in array order and returns the first success, moving
	 * on after any exception; after logging, it returns -1 when no pattern fits. Order matters
	 * because SimpleDateFormat.parse may accept a matching prefix, so an earlier, looser pattern
	 * wins over a later one.
	 */
	private static long timestamp(String dateTime, TimeZone timeZone, Locale locale) 
	{
		long timestamp = -1;
		
		String formatList[] = { 
			"",
			"",
			"",
			"",
			"", 
			"", 
			"",
			"", 
			"", 
			"",
			"", 
			"", 
			"",
			"", 
			"", 
			"", 
			"",
			"", 
			"", 
			"", 
			"",
			"", 
			"", 
			"",
			"", 
			"", 
			"", 
			"", 
			"", 
			"", 
			"", 
			"", 
			"" };
		
		for (String format : formatList)
		{
			try 
			{
				Logger.D("", format);
				
				timestamp = timestamp(format, dateTime, timeZone, locale);
				
				return timestamp;
			}
			catch (Exception e) 
			{ 
				/** Move to next */ 
			}
		}
		
		Logger.E("Failed to convert to timestamp (dateTime=%s)", dateTime);
		
		return timestamp;
	}
	
	/**
	 * Returns epoch seconds or -1. A ParseException from the given pattern triggers the formatList
	 * fallback, while any other exception, such as an empty dateTime or an invalid pattern, is
	 * logged and gives -1 without a fallback.
	 */
	public static long toTimestamp(String format, String dateTime, TimeZone timeZone, Locale locale) 
	{
		long timestamp = -1;

		try
		{
			timestamp = timestamp(format, dateTime, timeZone, locale);
		}
		catch (ParseException e) 
		{ 
			/** Move to next */
			timestamp = timestamp(dateTime, timeZone, locale);
		}
		catch (Exception e)
		{
			Logger.E(e);
		}

		return timestamp;
	}
	
	public static long toTimestamp(String format, String dateTime)
	{
		return toTimestamp(format, dateTime, null, null);
	}

	/**
	 * Turns "M:S" or "H:M:S" text into a second count: "01:02" gives 62 and "1:02:03" gives 3723.
	 * Any other number of parts, or a part that Long.parseLong rejects, gives -1.
	 */
	public static long getSeconds(String dt)
	{
			
		long ret = -1;
		
		try
		{

			List<String> list = StringUtil.split(dt, ":");
			
	
			if (list.size() == 2)
			{
				ret = ( 60 * Long.parseLong(list.get(0)) 
					 + 1 * Long.parseLong(list.get(1)));
			}
			else if (list.size() == 3)
			{
				ret = ( 60 * 60 * Long.parseLong(list.get(0))
					 +  1 * 60 * Long.parseLong(list.get(1)) 
					 +  1 * 1 * Long.parseLong(list.get(2)));
			}
			else
			{
				ret = -1;
			}
		}
		catch (Exception e)
		{
			
		}
		return ret;
	
	}

	/**
	 * DateFormat.format(Object) accepts the boxed long as epoch milliseconds.
	 */
	public static String toDateTimeString(long millisecond, String format,
			TimeZone timeZone, Locale locale)
	{
		timeZone = (timeZone != null ? timeZone : TimeZone.getDefault());
		locale = (locale != null ? locale : Locale.US);

		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		sdf.setTimeZone(timeZone);

		return sdf.format(millisecond);
	}

	/**
	 * @param millisecond
	 *            : millisecond
	 * @return date and time of default format "yyyy.MM.dd HH:mm:ssZ"
	 */
	public static String toDateTimeString(long millisecond)
	{
		return toDateTimeString(millisecond,
				"yyyy.MM.dd HH:mm:ssZ",
				TimeZone.getDefault(),
				Locale.US);
	}
	
	public static String toDateTimeString(long millisecond, TimeZone timeZone)
	{
		return toDateTimeString(millisecond,
				"yyyy.MM.dd HH:mm:ssZ",
				timeZone,
				Locale.US);
	}

	/**
	 * Formats the current time in GMT, not the device zone.
	 */
	public static String toDateTimeString(String format) 
	{
		return toDateTimeString(System.currentTimeMillis(),
				format,
				TIMEZONE_GMT,
				Locale.US);
	}

	/**
	 * Renders a millisecond timestamp using the user's date format and time format from system
	 * settings, in the device zone, joined by one space.
	 */
	public static String convertToDefaultDateTime(Context context, long timestamp) 
	{
		DateFormat df = android.text.format.DateFormat
				.getDateFormat(context);
		df.setTimeZone(TimeZone.getDefault());
		
		DateFormat tf = android.text.format.DateFormat
				.getTimeFormat(context);
		tf.setTimeZone(TimeZone.getDefault());

		return df.format(timestamp) + " " + tf.format(timestamp);
	}
	
	/**
	 * Both arguments are milliseconds and the result truncates toward zero: 172,800,000 gives 2,
	 * 86,399,999 gives 0, and a negative result means diff1 is earlier.
	 */
	public static long getDiffByDays(long diff1, long diff2)
	{
		return ((diff1 - diff2) / 1000L / (24L * 3600L));
	}

	/**
	 * 3,600,000 ms gives 1, and 3,599,999 gives 0.
	 */
	public static long getDiffByHours(long diff1, long diff2)
	{
		return ((diff1 - diff2) / 1000L / 3600L);
	}

	public static long currentTimeSeconds()
	{
		return System.currentTimeMillis() / 1000;
	}

	public static long currentTimeSecondsBefore(long sec)
	{
		// Subtracts before converting, so sec = 60 yields the epoch second one minute ago.
		return (System.currentTimeMillis() - (sec * 1000)) / 1000;
	}

	public static long currentTimeSecondsAfter(long sec)
	{
		return (System.currentTimeMillis() + (sec * 1000)) / 1000;
	}

	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	public static long currentTimeMillisBefore(long millis)
	{
		return (System.currentTimeMillis() - millis);
	}

	public static long currentTimeMillisAfter(long millis)
	{
		return (System.currentTimeMillis() + millis);
	}
}
