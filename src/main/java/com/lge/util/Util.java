package com.lge.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * Small string and array helpers shared by the connection managers, caches and collections.
 */
public class Util {

	/**
	 * The default locale as webOS writes it, language and country joined by '-', e.g. "en-US".
	 * A locale without a country gives the language alone.
	 */
	public static String getLocaleString() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		return (country.length() > 0) ? locale.getLanguage() + "-" + country : locale.getLanguage();
	}

	/**
	 * Replaces every character other than letters, digits, '.', '_' and '-' by '_', so that an
	 * address such as "webos-00:11:22" can name a file or directory ("webos-00_11_22").
	 */
	public static String toFSSafeString(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
					|| ch == '.' || ch == '_' || ch == '-') {
				sb.append(ch);
			} else {
				sb.append('_');
			}
		}
		return sb.toString();
	}

	/**
	 * Adds each non-empty piece of str between separators to out.
	 */
	public static void splitInto(String str, char separator, Collection<String> out) {
		int start = 0;
		int length = str.length();
		while (start <= length) {
			int end = str.indexOf(separator, start);
			if (end == -1) {
				end = length;
			}
			if (end > start) {
				out.add(str.substring(start, end));
			}
			start = end + 1;
		}
	}

	/**
	 * Joins the items with the separator between them; splitInto reads the result back.
	 */
	public static String toString(Collection<String> items, char separator) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> i = items.iterator();
		while (i.hasNext()) {
			sb.append(i.next());
			if (i.hasNext()) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	/**
	 * Compares the first length elements of both arrays.
	 */
	public static boolean equals(int[] a, int[] b, int length) {
		for (int i = 0; i < length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	public static boolean equals(long[] a, long[] b, int length) {
		for (int i = 0; i < length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}
}
