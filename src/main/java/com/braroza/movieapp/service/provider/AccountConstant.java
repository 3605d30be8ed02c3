/*
 * Shared names for the account content providers: authority strings, the get, delete and update
 * paths, cursor column names and the projections built from them.
 */
package com.braroza.movieapp.service.provider;

public class AccountConstant {

	public static final String TAG = AccountConstant.class.getSimpleName();

	public static final String AUTHORITY_CGV = "com.braroza.android.movieapp.account.provider";
	public static final String AUTHORITY_PHOTOTICKET = "kr.co.cgv.phototicket.account.provider";
	public static final String AUTHORITY_CGV_SERVICE = "com.braroza.android.movieapp.service.provider";
	public static final String AUTHORITY_LGESMARTWATCH = "kr.co.lge.smartwatch.account.provider";

	public static final String PATH_GET = "AUTH_GET";
	public static final String PATH_DELETE = "AUTH_DELETE";
	public static final String PATH_UPDATE = "AUTH_UPDATE";

	public static String ACCOUNT_KEY = "key";
	public static String ACCOUNT_USERID = "userid";
	public static String ACCOUNT_USERIPIN = "useripin";
	public static String ACCOUNT_USERAPPVERSION = "userappversion";
	public static String ACCOUNT_PASSWORD = "password";
	public static String ACCOUNT_PASSWORD2 = "password2";

	/**
	 * Holds userid and both password columns. The service projection below instead holds key,
	 * userid, useripin and userappversion, the four columns the account resolver reads.
	 */
	public static String[] ACCOUNT_PROJECTION = new String[] { ACCOUNT_USERID, ACCOUNT_PASSWORD, ACCOUNT_PASSWORD2 };

	public static String[] CGV_SERVICE_ACCOUNT_PROJECTION = new String[] { ACCOUNT_KEY, ACCOUNT_USERID, ACCOUNT_USERIPIN, ACCOUNT_USERAPPVERSION };

	/**
	 * Dotted keys for the simple-login values, kept apart from the provider column names above.
	 */
	public static final String KEY_SIMPLELOGIN_USER_ID = "simplelogin.userid";
	public static final String KEY_SIMPLELOGIN_USER_IPIN = "simplelogin.useripin";
	public static final String KEY_SIMPLELOGIN_PASSWORD = "simplelogin.password";
	public static final String KEY_SIMPLELOGIN_PASSWORD2 = "simplelogin.password2";

}
