/*
 * Reads account state for a client app from the account content provider and exposes the intent,
 * extra and metadata names that go with it. Each lookup builds a Dataset, which queries one
 * provider table and deserializes the first row's blob into a string map. getStatus reads the
 * SETTINGS, AUTHAPPS and SIGNIN maps and reports the first check that fails. getUser and getToken
 * run that check first, throw LGAccountException unless the result is SIGNED_IN, and then copy
 * keys from the ACCOUNT or TOKEN map into plain holder objects.
 */
package com.lge.wlgaccount.iface;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * WLGAccountIF
 */
public class WLGAccountIF {

	public static final String TAG		= "LG Watch Account v0.8";
	public static final String VERSION	= "0.8";

	/**
	 * Intent actions related with LG Account
	 */
	public static class Action {
		public static final String ACCOUNT_ADDED		= "com.lge.wlgaccount.action.ACCOUNT_ADDED";
		public static final String ACCOUNT_REMOVED		= "com.lge.wlgaccount.action.ACCOUNT_REMOVED";

		public static final String TOKEN_UPDATED		= "com.lge.wlgaccount.action.TOKEN_UPDATED";
		public static final String USERINFO_CHANGED		= "com.lge.wlgaccount.action.USERINFO_CHANGED";
		public static final String TOS_UPDATED 			= "com.lge.wlgaccount.action.TOS_UPDATED";
		public static final String USER_CONFIRMED		= "com.lge.wlgaccount.action.USER_CONFIRMED";

		public static final String ADD_ACCOUNT			= "com.lge.wlgaccount.action.ADD_ACCOUNT";
		public static final String REMOVE_ACCOUNT		= "com.lge.wlgaccount.action.REMOVE_ACCOUNT";
		public static final String UPDATE_TOKEN			= "com.lge.wlgaccount.action.UPDATE_TOKEN";
		public static final String UPDATE_TOS			= "com.lge.wlgaccount.action.UPDATE_TOS";
		public static final String CONFIRM_USER			= "com.lge.wlgaccount.action.CONFIRM_USER";
		public static final String SHOW_TOS				= "com.lge.wlgaccount.action.SHOW_TOS";
		public static final String SHOW_ACCOUNT_INFO	= "com.lge.wlgaccount.action.SHOW_ACCOUNT_INFO";

		public static final String IBINDER				= "com.lge.wlgaccount.action.IBINDER";

		public static final String WAKEUP				= "com.lge.wlgaccount.action.WAKEUP";
	}

	/**
	 * Extra value names for Actions
	 */
	public static class Extra {
		public static final String APP_ID		= "com.lge.wlgaccount.extra.app_id";
		public static final String APP_IDS		= "com.lge.wlgaccount.extra.app_ids";
		public static final String RESULT		= "com.lge.wlgaccount.extra.result";
		public static final String DESCRIPTION	= "com.lge.wlgaccount.extra.description";

		public static final String SERVICE_CODE	= "com.lge.wlgaccount.extra.SERVICE_CODE";
		public static final String COUNTRY_CODE	= "com.lge.wlgaccount.extra.COUNTRY_CODE";
	}

	/**
	 * Meta data names
	 */
	public static class Meta {
		public static final String APP_ID			= "com.lge.wlgaccount.meta.app_id";
		public static final String SERVICE_CODE		= "com.lge.wlgaccount.meta.service_code";
		public static final String DISPLAY_NAME		= "com.lge.wlgaccount.meta.display_name";
		public static final String DISPLAY_ICON		= "com.lge.wlgaccount.meta.display_icon";
		public static final String DISPLAY_ORDER	= "com.lge.wlgaccount.meta.display_order";
	}

	/**
	 * Status of LGAccount
	 */
	public enum Status {
		/**
		 * getStatus tests these conditions in declaration order, so NOT_ENABLED is reported before
		 * NOT_AUTHORIZED, which comes before NOT_SIGNED_IN.
		 */
		NOT_ENABLED			("LG Account is not enabled"),
		NOT_AUTHORIZED		("Your application is not authorized"),
		NOT_SIGNED_IN		("You are not signed in"),
		SIGNED_IN			("You are signed in");

		private String message = null;
		Status(String message) {
			this.message = message;
		}
		public String getMessage() {
			return message;
		}
	};

	/**
	 * Wraps one provider table whose first row stores a Java-serialized HashMap of string keys to
	 * string values. Any read failure leaves an empty map, so the getters return their defaults.
	 */
	private static class Dataset {
		private static final String CONTENT_URI = "content://com.lge.wlgaccount.provider";
		/**
		 * Never null once the constructor returns, because the last constructor step falls back to
		 * an empty map.
		 */
		private Map<String, String> dataset = null;

		@SuppressWarnings("unchecked")
		public Dataset(Context context, String table, String field) {
			Object mapData = null;
			Cursor cursor = null;
			ObjectInputStream objectIn = null;
			try {
				// A null argument raises an exception that the catch below swallows, so the result
				// is an empty dataset and nothing propagates.
				if (context == null || table == null || field == null) {
					throw new NullPointerException("Invalid parameter");
				}
				Uri uri = Uri.parse(CONTENT_URI + "/" + table);
				String[] projection = new String[] {field};
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				// Only the first row and the single projected column are read; any further rows
				// are ignored.
				if (cursor != null && cursor.moveToFirst()) {
					objectIn = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
					mapData = objectIn.readObject();
				} else {
					// Thrown only to reach the catch below, which swallows every failure so that
					// the constructor itself does not throw from this block.
					throw new Exception("No entries in " + table);
				}
			} catch (Exception e) {
			} finally {
				// Both resources are closed whether or not reading succeeded, and errors while
				// closing are ignored.
				try {
					if (cursor != null) {
						cursor.close();
					}
					if (objectIn != null) {
						objectIn.close();
					}
				} catch (Exception ignore) {}
			}
			// The cast sits outside the try, so a deserialized object that is not a HashMap throws
			// ClassCastException here.
			dataset = (mapData != null) ? (HashMap<String, String>) mapData : new HashMap<String, String>();
		}

		public Map<String, String> getData() {
			return dataset;
		}

		public String getString(String field) {
			// Returns null both when the key is absent and when it maps to null.
			return (dataset.containsKey(field)) ? dataset.get(field) : null;
		}

		public boolean getBoolean(String field, boolean dafault) {
			// A present value is true only if it equals "true" ignoring case; a present value such
			// as "yes" gives false, not the default.
			return (dataset.containsKey(field)) ? Boolean.parseBoolean(dataset.get(field)) : dafault;
		}

		public long getLong(String field, long dafault) {
			// A present value that is not numeric, or is null, makes Long.parseLong throw
			// NumberFormatException.
			return (dataset.containsKey(field)) ? Long.parseLong(dataset.get(field)) : dafault;
		}
	}

	/**
	 * All three tables are read before any test. Example: ENABLED "true" and appId in AUTHAPPS but
	 * not in SIGNIN gives NOT_SIGNED_IN. If the provider is unreachable, every map is empty, so
	 * the result is NOT_ENABLED.
	 */
	public static Status getStatus(Context context, String appId) {
		Status status = Status.SIGNED_IN;
		Dataset settings = new Dataset(context, "SETTINGS", "DATASET");
		Dataset authApps = new Dataset(context, "AUTHAPPS", "DATASET");
		Dataset signin = new Dataset(context, "SIGNIN", "DATASET");
		if (!settings.getBoolean("ENABLED", false)) {
			status = Status.NOT_ENABLED;
		} else if (!authApps.getData().containsKey(appId)) {
			status = Status.NOT_AUTHORIZED;
		} else if (!signin.getData().containsKey(appId)) {
			status = Status.NOT_SIGNED_IN;
		}
		return status;
	}

	/**
	 * Carries the failing Status, and its message comes from that status.
	 */
	public static class LGAccountException extends Exception {

		private static final long serialVersionUID = 1L;
		private Status status = null;

		public LGAccountException(Status status) {
			this.status = status;
		}

		public Status getStatus() {
			return status;
		}
		@Override
		public String getMessage() {
			return status.getMessage();
		}
	}

	/**
	 * Fields are filled by getUser; any key missing from the ACCOUNT map leaves its field null.
	 */
	public static class User {
		public String userId		= null;
		public String displayName	= null;
		public String userNo		= null;
		public String userType		= null;
		public String userName		= null;
		public String firstName		= null;
		public String lastName		= null;
		public String countryCode	= null;
		public String countryName	= null;
		public String age			= null;
		public String gender		= null;
		public String dateOfBirth	= null;
		public String address		= null;
		public String street		= null;
		public String city			= null;
		public String state			= null;
		public String zip			= null;
		public String secondaryEmail= null;
		public String mobileNumber	= null;
	}

	/**
	 * Fields are filled by getToken; dateOfAdded stays 0 when the TOKEN map has no DATEOFADDED
	 * key.
	 */
	public static class Token {
		public String token			= null;
		public String tokenSecret	= null;
		public String apiEndpoint	= null;
		public long dateOfAdded		= 0;
	}

	public static User getUser(Context context, String appId) throws LGAccountException {
		// The thrown status comes from a second getStatus call, which reads all three tables
		// again.
		if (getStatus(context, appId) != Status.SIGNED_IN) {
			throw new LGAccountException(getStatus(context, appId));
		}
		// Each field is copied from the upper-case key of the same name in the ACCOUNT map.
		Dataset dataset = new Dataset(context, "ACCOUNT", "DATASET");
		User user = new User();
		user.userId			= dataset.getString("USERID");
		user.displayName	= dataset.getString("DISPLAYNAME");
		user.userNo			= dataset.getString("USERNO");
		user.userType		= dataset.getString("USERTYPE");
		user.userName		= dataset.getString("USERNAME");
		user.firstName		= dataset.getString("FIRSTNAME");
		user.lastName		= dataset.getString("LASTNAME");
		user.countryCode	= dataset.getString("COUNTRYCODE");
		user.countryName	= dataset.getString("COUNTRYNAME");
		user.age			= dataset.getString("AGE");
		user.gender			= dataset.getString("GENDER");
		user.dateOfBirth	= dataset.getString("DATEOFBIRTH");
		user.address		= dataset.getString("ADDRESS");
		user.street			= dataset.getString("STREET");
		user.city			= dataset.getString("CITY");
		user.state			= dataset.getString("STATE");
		user.zip			= dataset.getString("ZIP");
		user.secondaryEmail	= dataset.getString("SECONDARYEMAIL");
		user.mobileNumber	= dataset.getString("MOBILENUMBER");
		return user;
	}

	public static Token getToken(Context context, String appId, String appSecret) throws LGAccountException {
		if (getStatus(context, appId) != Status.SIGNED_IN) {
			throw new LGAccountException(getStatus(context, appId));
		}
		Dataset dataset = new Dataset(context, "TOKEN", "DATASET");
		Token token = new Token();
		token.token			= dataset.getString("TOKEN");
		token.tokenSecret	= dataset.getString("TOKENSECRET");
		token.apiEndpoint	= dataset.getString("APIENDPOINT");
		// Uses the same parse rules as getLong, so a non-numeric stored value throws instead of
		// falling back to 0.
		token.dateOfAdded	= dataset.getLong("DATEOFADDED", 0);
		return token;
	}

}
