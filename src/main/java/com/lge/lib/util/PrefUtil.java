package com.lge.lib.util;

import android.content.Context;

/**
 * Strings kept in the account module's own shared preferences file.
 */
public class PrefUtil
{
	private static final String NAME = "lgaccount_prefs";

	public static String get(Context context, String key, String def)
	{
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void set(Context context, String key, String value)
	{
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
