/*
 * Static text helpers for the other modules: an emptiness test, formatting fixed to US
 * conventions, splitting, lenient integer parsing, joining, and printing of Bundles and Intents
 * for logs.
 */
package com.lge.lib.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers of the account and REST modules.
 */
public class StringUtil
{
	public static boolean empty(String str)
	{
		return str == null || str.isEmpty();
	}

	public static String format(String format, Object... args)
	{
		// Locale.US fixes separators regardless of the device, so "%.1f" of 1.5 gives "1.5", never
		// "1,5".
		return String.format(Locale.US, format, args);
	}

	/**
	 * Splits at each delimiter (taken literally), trims the parts and drops empty ones.
	 */
	public static List<String> split(String str, String delim)
	{
		List<String> list = new ArrayList<String>();

		if (!empty(str) && !empty(delim))
		{
			int start = 0;
			// Using <= also handles the text after the last delimiter. Tracing " a,,b ," with ",":
			// the parts are " a", "", "b " and "", which gives ["a", "b"].
			while (start <= str.length())
			{
				int end = str.indexOf(delim, start);
				end = (end < 0) ? str.length() : end;
				String part = str.substring(start, end).trim();
				if (!part.isEmpty())
				{
					list.add(part);
				}
				// When no delimiter remains, end is the length, so start passes it and the loop
				// ends.
				start = end + delim.length();
			}
		}

		return list;
	}

	public static int toInteger(String str, int def)
	{
		try
		{
			// A null string throws NullPointerException, which is caught like bad digits; "12 "
			// gives 12 and "abc" gives def.
			return Integer.parseInt(str.trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}

	public static int toInteger(String str)
	{
		return toInteger(str, 0);
	}

	public static String toString(long value)
	{
		return String.valueOf(value);
	}

	public static String toString(List<?> list, String delim)
	{
		StringBuilder buffer = new StringBuilder();

		if (list != null)
		{
			for (Object item : list)
			{
				// The delimiter goes before every item once something has been written; ["a", "b"]
				// with ", " gives "a, b".
				buffer.append(buffer.length() > 0 ? delim : "").append(item);
			}
		}

		return buffer.toString();
	}

	public static String toString(Bundle bundle)
	{
		StringBuilder buffer = new StringBuilder("Bundle{");

		if (bundle != null)
		{
			for (String key : bundle.keySet())
			{
				buffer.append(" ").append(key).append("=").append(bundle.get(key));
			}
		}

		return buffer.append(" }").toString();
	}

	public static String toString(Intent intent)
	{
		return (intent == null) ? "null" : intent.toString() + " " + toString(intent.getExtras());
	}

	/**
	 * The text after the first match of the delimiter, or the whole text when it has none.
	 */
	public static String after(String str, String delim)
	{
		if (str == null || delim == null)
		{
			return str;
		}

		int index = str.indexOf(delim);
		// after("a=b=c", "=") gives "b=c". An empty delimiter matches at 0, so the whole text
		// comes back.
		return (index < 0) ? str : str.substring(index + delim.length());
	}
}
