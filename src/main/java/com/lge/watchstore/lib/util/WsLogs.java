/*
 * Wraps android.util.Log so that messages go out under one fixed tag, with the caller's tag in
 * brackets and the calling class, method and line put in front by getTraceDetails. Two switches
 * gate output. The d and i variants, println, isLoggable, setStartTime and printElapsedTime act
 * only while sBool_EnableLogs is true. e, w, v, printMap and printBox also run whenever
 * BOOL_ENABLETRACE is true, which it is as declared. d and the two-argument e cut messages over
 * 4000 characters into raw chunks, and setStartTime and printElapsedTime share sStartTime to time
 * a span between calls.
 */
package com.lge.watchstore.lib.util;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

public class WsLogs {

	/**
	 * This is the index into a fresh Throwable's stack inside getTraceDetails: 0 is
	 * getTraceDetails, 1 is the WsLogs method that called it, and 2 is the code that called that
	 * method.
	 */
	private static final short N_CALLSTACKLEVEL = 2;
	private static final boolean BOOL_ENABLETRACE = true;
	private static final String STR_TAG = "LGWSStarter";
	private static final String STR_TRACEPREFIX = "[Trace] ";
	/**
	 * This is private and starts false; every path gated only on it writes nothing and returns 0
	 * while it stays false.
	 */
	private static boolean sBool_EnableLogs = false;

	private static final class Symbol {
		private static final String STR_SBRACKETOPEN = "[";
		private static final String STR_SBRACKETCLOSE = "] ";
		private static final String STR_COLONSPACE = ": ";
		private static final String STR_METHODSEPARATOR = ".";
		private static final String STR_METHODBRACKETS = "()";
	}

	public static int d(String tag, String msg) {
		int rtn = 0;
		StringBuffer sb = new StringBuffer();

		// IF THE LOG TEXT
		// EXCEED ANDROID LOG BUFFER SIZE
		// SPLIT IT
		if (sBool_EnableLogs) {
			if (msg != null && msg.length() > 4000) {
				// The chunk count is length/4000 + 1. A 9000-character message gives 3 chunks,
				// covering 0-4000, 4000-8000 and 8000-9000. An 8000-character message also gives 3
				// chunks, and the last one is empty.
				String[] stringArray = new String[msg.length() / 4000 + 1];
				// Chunks are logged raw, without the bracketed tag or trace prefix, and their byte
				// counts are not kept, so this path returns 0.
				for (int i = 0; i < stringArray.length; i++) {
					if (i == stringArray.length - 1) {
						Log.d(STR_TAG, msg.substring(i * 4000, msg.length()));
					} else {
						Log.d(STR_TAG, msg.substring(i * 4000, (i + 1) * 4000));
					}
				}
			} else {
				rtn = Log.d(STR_TAG, sb.append(Symbol.STR_SBRACKETOPEN).append(tag).append(Symbol.STR_SBRACKETCLOSE)
						.append(getTraceDetails()).append(msg).toString());
			}
		}
		return rtn;
	}

	public static int d(String tag, String msg, Throwable tr) {
		int rtn = 0;
		StringBuffer sb = new StringBuffer();
		if (sBool_EnableLogs)
			rtn = Log.d(STR_TAG, sb.append(Symbol.STR_SBRACKETOPEN).append(tag).append(Symbol.STR_SBRACKETCLOSE)
					.append(getTraceDetails()).append(msg).toString(), tr);
		return rtn;
	}

	/**
	 * Send an INFO log message.
	 */
	public static int i(String tag, String msg) {
		int rtn = 0;
		StringBuffer sb = new StringBuffer();
		if (sBool_EnableLogs)
			rtn = Log.i(STR_TAG, sb.append(Symbol.STR_SBRACKETOPEN).append(tag).append(Symbol.STR_SBRACKETCLOSE)
					.append(getTraceDetails()).append(msg).toString());
		return rtn;
	}

	public static int i(String tag, String msg, Throwable tr) {
		int rtn = 0;
		StringBuffer sb = new StringBuffer();
		if (sBool_EnableLogs)
			rtn = Log.i(STR_TAG, sb.append(Symbol.STR_SBRACKETOPEN).append(tag).append(Symbol.STR_SBRACKETCLOSE)
					.append(getTraceDetails()).append(msg).toString(), tr);
		return rtn;
	}

	/**
	 * Send an ERROR log message.
	 */
	public static int e(String tag, String msg) {
		StringBuffer sb = new StringBuffer();
		int result = 0;
		// Because BOOL_ENABLETRACE is true, errors are written even while sBool_EnableLogs is
		// false.
		if (BOOL_ENABLETRACE || sBool_EnableLogs) {
			// IF THE LOG TEXT EXCEED LOG BUFFER SIZE
			// NEED TO SPLIT IT
			if (msg != null && msg.length() > 4000) {
				result = writeErrorLogForLargeText(msg);
			} else {
				result = Log.e(STR_TAG, sb.append(Symbol.STR_SBRACKETOPEN).append(tag).append(Symbol.STR_SBRACKETCLOSE)
						.append(getTraceDetails()).append(msg).toString());
			}
		}
		return result;
	}

	/**
	 * This uses the same chunking as the long-message path in d, at error level, and returns 0
	 * whatever Log.e reports.
	 */
	private static int writeErrorLogForLargeText(String msg) {
		String arry[] = new String[msg.length() / 4000 + 1];
		for (int i = 0; i < arry.length; i++) {
			if (i == arry.length - 1) {
				Log.e(STR_TAG, msg.substring(i * 4000, msg.length()));
			} else {
				Log.e(STR_TAG, msg.substring(i * 4000, (i + 1) * 4000));
			}
		}
		return 0;
	}

	public static int e(String tag, String msg, Throwable tr) {
		int RET = 0;
		StringBuffer sb = new StringBuffer();
		if (BOOL_ENABLETRACE || sBool_EnableLogs)
			RET = Log.e(STR_TAG, sb.append(Symbol.STR_SBRACKETOPEN).append(tag).append(Symbol.STR_SBRACKETCLOSE)
					.append(getTraceDetails()).append(msg).toString(), tr);
		return RET;
	}

	/**
	 * Send a WARN log message.
	 */
	public static int w(String tag, String msg) {
		int RET = 0;
		StringBuffer sb = new StringBuffer();
		if (BOOL_ENABLETRACE || sBool_EnableLogs)
			RET = Log.w(STR_TAG, sb.append(Symbol.STR_SBRACKETOPEN).append(tag).append(Symbol.STR_SBRACKETCLOSE)
					.append(getTraceDetails()).append(msg).toString());
		return RET;
	}

	public static int w(String tag, String msg, Throwable tr) {
		int RET = 0;
		StringBuffer sb = new StringBuffer();
		if (BOOL_ENABLETRACE || sBool_EnableLogs)
			RET = Log.w(STR_TAG, sb.append(Symbol.STR_SBRACKETOPEN).append(tag).append(Symbol.STR_SBRACKETCLOSE)
					.append(getTraceDetails()).append(msg).toString(), tr);
		return RET;
	}

	/**
	 * Send a VERBOSE log message.
	 */

	public static int v(String tag, String msg) {
		int RET = 0;
		StringBuffer sb = new StringBuffer();
		if (BOOL_ENABLETRACE || sBool_EnableLogs)
			RET = Log.v(STR_TAG, sb.append(Symbol.STR_SBRACKETOPEN).append(tag).append(Symbol.STR_SBRACKETCLOSE)
					.append(getTraceDetails()).append(msg).toString());
		return RET;
	}

	/**
	 * Checks the raw android method only while logs are enabled.
	 */
	public static boolean isLoggable(String tag, int level) {
		// This checks the tag passed in, not STR_TAG, which is the tag the wrappers actually write
		// under.
		return sBool_EnableLogs ? Log.isLoggable(tag, level) : false;
	}

	public static void printMap(String a_sLog, Map<String, ?> a_tMap) {
		if (BOOL_ENABLETRACE || sBool_EnableLogs) {
			try {
				Iterator<String> k = a_tMap.keySet().iterator();
				android.util.Log.d(STR_TAG, "_______(" + a_sLog + ") >>>>>>>>>>>>>");
				while (k.hasNext()) {
					String sKey = k.next();
					// Each key is right-aligned in 15 columns, so "id" becomes "|" followed by 13
					// spaces and "id"; longer keys are not cut.
					String skeyFormat = String.format("|%1$15s", sKey);
					// A null value makes toString throw, and the catch then skips the remaining
					// entries and the closing line; a null map fails the same way before anything
					// is logged.
					android.util.Log.d(STR_TAG, "_______(" + a_sLog + ") " + skeyFormat + " | "
							+ a_tMap.get(sKey).toString());
				}
				android.util.Log.d(STR_TAG, "_______(" + a_sLog + ") <<<<<<<<<<<<<");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void printBox(String a_sOwner, String a_sBoxTitle, String... a_sItem) {
		if (BOOL_ENABLETRACE || sBool_EnableLogs) {
			try {
				// FIND LONGEST STRING
				int width = 0;
				// The box is sized by its longest item; a null item throws here and is caught
				// before any line is logged.
				for (int i = 0; i < a_sItem.length; i++) {
					if (a_sItem[i].length() > width) {
						width = a_sItem[i].length();
					}
				}

				// FORMAT TOP LINE
				int titleWidth = "".length();
				titleWidth = ("[" + a_sBoxTitle + "]").length();
				// The dashes are split evenly around the bracketed title. Example: with a longest
				// item of 10 characters and title "T" ("[T]", 3 characters), the count is 7,
				// giving 3 dashes on each side plus one extra: "---[T]----", 10 characters.
				int horizontalDash = width - titleWidth;
				// When the title is wider than the longest item, horizontalDash is negative. A
				// value of -1 halves to 0 and still works, but -2 or less gives a negative array
				// size, and the catch ends the call with no box logged.
				char horizontalDashLineArray[] = new char[horizontalDash / 2];
				for (int i = 0; i < horizontalDashLineArray.length; i++)
					horizontalDashLineArray[i] = '-';
				StringBuilder sb = new StringBuilder();
				sb.append(horizontalDashLineArray).append("[").append(a_sBoxTitle).append("]")
						.append(horizontalDashLineArray);
				if (horizontalDash % 2 != 0) {
					sb.append("-");
					width++;
				}
				String sTopLine = sb.toString();

				// OUTPUT TOP LINE
				android.util.Log.e(STR_TAG, a_sOwner + "+-" + sTopLine + "-+");

				// OUTPUT DATA STRING
				width = sTopLine.length();
				for (int i = 0; i < a_sItem.length; i++) {
					String sd = String.format("| %-" + width + "s |", a_sItem[i]);
					android.util.Log.e(STR_TAG, sd);
				}

				// FORMAT BOTTOM LINE
				char bottomLineArray[] = new char[width];
				for (int i = 0; i < bottomLineArray.length; i++) {
					bottomLineArray[i] = '-';
				}
				StringBuilder sb2 = new StringBuilder();
				sb2.append("+-").append(bottomLineArray).append("-+");
				String sBottomLine = sb2.toString();

				// OUTPUT BOTTOM LINE
				android.util.Log.e(STR_TAG, a_sOwner + sBottomLine);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the whole stack trace of tr as a string.
	 */
	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	public static int println(int priority, String tag, String msg) {
		int ret = 0;
		if (sBool_EnableLogs)
			ret = Log.println(priority, tag, getTraceDetails() + msg);
		return ret;
	}

	private static String getTraceDetails() {
		StackTraceElement[] traces = new Throwable().getStackTrace();
		StringBuffer sbTrace = new StringBuffer();
		String strTrace;
		if (N_CALLSTACKLEVEL < traces.length) {
			StackTraceElement stackTrace = traces[N_CALLSTACKLEVEL];
			if (stackTrace != null) {
				sbTrace.append(stackTrace.getClassName()).append(Symbol.STR_METHODSEPARATOR)
						.append(stackTrace.getMethodName()).append(Symbol.STR_METHODBRACKETS)
						.append(Symbol.STR_COLONSPACE).append(stackTrace.getLineNumber())
						.append(Symbol.STR_COLONSPACE);
				strTrace = sbTrace.toString();
			} else {
				strTrace = STR_TRACEPREFIX;
			}
		} else {
			strTrace = STR_TRACEPREFIX;
		}
		return strTrace;
	}

	/**
	 * This start mark is shared by setStartTime and the one-argument printElapsedTime, and it
	 * stays 0 until setStartTime runs with logging enabled.
	 */
	private static long sStartTime;

	public static synchronized long getStartTime() {
		// This returns the current time, not sStartTime, as a value callers can pass to
		// printElapsedTime(tag, startTime); it returns 0 while logging is off.
		return sBool_EnableLogs ? System.currentTimeMillis() : 0;
	}

	public static synchronized void setStartTime() {
		if (sBool_EnableLogs) {
			sStartTime = System.currentTimeMillis();
		}
	}

	public static synchronized void printElapsedTime(String tag) {
		printElapsedTime(tag, sStartTime);
	}

	public static void printElapsedTime(String tag, long startTime) {
		// A null message is joined as the text "null" in front of the elapsed-time text.
		printElapsedTime(tag, null, startTime);
	}

	public static void printElapsedTime(String tag, final String message, long startTime) {
		if (sBool_EnableLogs) {
			// The output goes through d, so the trace prefix names this method rather than the
			// code that asked for the timing; the value is in milliseconds.
			d(tag, message + " Elapsed time : " + (System.currentTimeMillis() - startTime));
		}
	}
}
