/*
 * Static tables of package names that classify notification sources. The main table holds rows of
 * package name, optional delegate and optional app name key, indexed by PACKAGE_NAME, DELEGATE and
 * APPNAME, and MAIN_APPLIST collects its first column in table order. Further lists mark packages
 * to exclude, packages treated as single-number sources, and packages named for using the
 * notification's built-in icon. Lookups match exactly except isSkipExtraLocalOnlyFlagPackage,
 * which ignores case.
 */
package com.lge.wmanClients.notification.applicationList;

import com.lge.wmanClients.notification.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsList {
	public static final String MESSAGE = "com.android.mms";
	public static final String VEGA_MESSAGE = "com.pantech.app.mms";

	public static final String INCOMING_CALL = "com.lge.app.calllink";
	public static final String CALL = "com.android.phone";
	public static final String SERVER_MISSED_CALL = "com.android.server.telecom";

	public static final String EMAIL = "com.lge.email";
	public static final String LG_EMAIL = "com.lge.email";

	public static final String CALENDAR = "com.android.calendar";

	public static final String SMART_NOTICE = "com.lge.concierge";

	public static final String WATCH_STORE = "com.lge.watchstore";

	public static final String LG_MOBILE_OFFICE = "com.lgcns.mobileoffice";
	
	public static final int PACKAGE_NAME = 0;
	public static final int DELEGATE = 1;
	public static final int APPNAME = 2;

	public static final String MISSED_CALL = "missed_call";
	public static final String INCOMING_CALL_APPNAME = "incoming_call";

	// name, delegate, appnames
	public static final String sMainPackages[][] = { 
		{ INCOMING_CALL, CALL, INCOMING_CALL_APPNAME }, 
		{ CALL, null, MISSED_CALL }, 
		{ MESSAGE, null, null },
		{ CALENDAR, null, null }, 
		{ EMAIL, null, null },
		{ SMART_NOTICE, null, null },
		{ VEGA_MESSAGE, null, null } };

	/**
	 * Same three-column layout as the main table, but kept out of MAIN_APPLIST.
	 */
	public static final String sOthersPackages[][] = {
		{ WATCH_STORE, null, null } };

	private static final String[] sExcludePackages = {
			"com.android.settings",
			"com.google.android.gms",
			"com.android.systemui",
			"android",
			"com.android.providers.downloads" };

	private static final String[] sOneNumberPackages = {
			MESSAGE, VEGA_MESSAGE, 
			INCOMING_CALL, CALL, SERVER_MISSED_CALL };

	private static final String[] sUseNotificationBuiltInIconPackages = {
			LG_MOBILE_OFFICE };

	/**
	 * Maps the app name keys used in the third column of the main table to string resource ids.
	 */
	private static final Map<String, Integer> BUILTIN_APPNAME;
	static {
		Map<String, Integer> temp = new HashMap<String, Integer>();
		temp.put("incoming_call", R.string.wm_notification_incoming_call);
		temp.put("missed_call", R.string.wm_notification_missed_call);
		BUILTIN_APPNAME = Collections.unmodifiableMap(temp);
	}

	public static final List<String> MAIN_APPLIST;
	static {
		List<String> temp = new ArrayList<String>();
		// For example, the first row contributes the incoming-call package and the second the
		// phone package, so the list starts with those two.
		for (String[] item : sMainPackages) {
			temp.add(item[PACKAGE_NAME]);
		}
		MAIN_APPLIST = Collections.unmodifiableList(temp);
	}

	public static List<String> sExcludePackageList = Collections.unmodifiableList(Arrays.asList(sExcludePackages));
	public static List<String> sOneNumberPackageList = Collections.unmodifiableList(Arrays.asList(sOneNumberPackages));
	public static List<String> sUseNotificationBuiltInIconPackagesList = Collections.unmodifiableList(Arrays.asList(sUseNotificationBuiltInIconPackages));

	public static int getAppName(String key) {
		// Expects one of the two mapped keys, as found in the third column of the first two main
		// rows.
		return BUILTIN_APPNAME.get(key);
	}
	
	public static boolean isOneNumberPackage(String packageName) {
		return sOneNumberPackageList.contains(packageName);
	}

	public static final boolean isSkipExtraLocalOnlyFlagPackage(String packageName) {
		// Case-insensitive match against the phone, telecom server and email packages.
		return CALL.equalsIgnoreCase(packageName) ||
				SERVER_MISSED_CALL.equalsIgnoreCase(packageName) ||
				EMAIL.equalsIgnoreCase(packageName);
	}
}
