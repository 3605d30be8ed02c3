/*
 * Writes every message to the Android log under the single TAG. The five level methods share
 * format, which uses String.format only when arguments are given and falls back to the raw pattern
 * if it does not fit them. E(Throwable) also logs the stack trace, and console logs WebView
 * console messages with their source position.
 */
package com.lge.lib.log;

import android.util.Log;
import android.webkit.ConsoleMessage;

import java.util.IllegalFormatException;

/**
 * Log of the account and REST modules. Messages with arguments are formatted as String.format;
 * a message without arguments is written as it is.
 */
public class Logger
{
	public static final String TAG = "LGAccount";

	/**
	 * With no arguments a pattern such as "100%" is returned as is, although String.format would
	 * reject it; a null message becomes "null".
	 */
	private static String format(String message, Object... args)
	{
		if (message == null || args == null || args.length == 0)
		{
			return String.valueOf(message);
		}

		try
		{
			// Uses the device's default locale, unlike StringUtil.format.
			return String.format(message, args);
		}
		catch (IllegalFormatException e)
		{
			// For example format("%d", "x") throws IllegalFormatConversionException, so "%d" is
			// logged unchanged.
			return message;
		}
	}

	public static void V(String message, Object... args)
	{
		Log.v(TAG, format(message, args));
	}

	public static void D(String message, Object... args)
	{
		Log.d(TAG, format(message, args));
	}

	public static void I(String message, Object... args)
	{
		Log.i(TAG, format(message, args));
	}

	public static void W(String message, Object... args)
	{
		Log.w(TAG, format(message, args));
	}

	public static void E(String message, Object... args)
	{
		Log.e(TAG, format(message, args));
	}

	public static void E(Throwable e)
	{
		// String.valueOf gives the class name and message, and passing e also writes the stack
		// trace.
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void console(String name, ConsoleMessage message)
	{
		if (message != null)
		{
			Log.d(TAG, name + ": " + message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
		}
	}
}
