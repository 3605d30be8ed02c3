/*
 * Gives page script access to device, locale, time and window state as strings, mostly JSON text
 * built fresh on each call. It also lets script stop vibration, clear notifications, enter
 * full-screen mode and report that its stage is ready. Values flow both ways: the host sets launch
 * params, device info and the stage-ready callback for script to read or trigger, while script
 * sets the bundle version for the host to read. clear nulls the context, so methods that use the
 * context must not run after it.
 */
package com.lge.swp.mashup.container.proxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PalmSystem {
	private static final String TAG = "PalmSystem";

	private Context mContext;
	
	/**
	 * Starts as an empty JSON object so script reads valid JSON before the host supplies device
	 * info.
	 */
	private String mDeviceInfo = "{}";
	
	private String mEnyoBundleVersion;
	
	private String mLaunchParams;
	
	private Runnable mOnStageReadyCallback;

	public PalmSystem(Context context) {
		mContext = context;
	}
	
	@JavascriptInterface
	public String getOrientation() {
		// Only portrait maps to "up"; landscape, square and undefined orientations all report
		// "left".
		return (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? "up" : "left";
	}
	
	@JavascriptInterface
	public void setEnyoBundleVersion(String version) {
		mEnyoBundleVersion = version;
	}

	public String getEnyoBundleVersion() {
		return mEnyoBundleVersion;
	}
	
	public void setLaunchParams(String launchParams) {
		mLaunchParams = launchParams;
	}

	public void setDeviceInfo(String deviceInfo) {
		mDeviceInfo = deviceInfo;
	}

	@JavascriptInterface
	public String getLaunchParams() {
		return mLaunchParams;
	}

	@JavascriptInterface
	public String getDeviceInfo() {
		return mDeviceInfo;
	}

	@JavascriptInterface
	public String getVersion() {
		// This is the running VM's "os.version" system property, not an app version.
		return System.getProperty("os.version");
	}

	@JavascriptInterface
	public String getLocale() {
		Locale current = Locale.getDefault();
		// For an en_US default locale this yields
		// {"languageCode":"en","countryCode":"US","phoneRegion":{"countryName":"United
		// States","countryCode":"US"}}.
		JSONObject locale = new JSONObject();
		try {
			locale.put("languageCode", current.getLanguage());
			locale.put("countryCode", current.getCountry());
			locale.put("phoneRegion", new JSONObject()
					.put("countryName", current.getDisplayCountry())
					.put("countryCode", current.getCountry()));
		} catch (JSONException e) {
			// put throws only for a null key or a non-finite number, so on this path the fields
			// filled so far are still returned.
			Log.w(TAG, "Unexpected JSONException while creating LocaleInfo", e);
		}
		return locale.toString();
	}

	@JavascriptInterface
	public String getLocaleRegion() {
		Locale current = Locale.getDefault();
		return current.getCountry();
	}

	@JavascriptInterface
	public String getTimeFormat() {
		boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
		// Follows the system 12/24-hour setting of the context.
		return  is24HourFormat ? "HH24" : "HH12";
	}

	@JavascriptInterface
	public String getTimeZone( ) {
		TimeZone tz = TimeZone.getDefault( );
		Locale current = Locale.getDefault();
		
		String zoneId = tz.getID( );
		// City is the last path segment of the zone id: "America/New_York" gives "New_York", and
		// an id with no slash such as "UTC" is used whole.
		String[] cities = zoneId.split( "/" );
		
		JSONObject timeZone = new JSONObject();
		try {
			timeZone.put("Country", current.getDisplayCountry( ));
			timeZone.put("CountryCode", current.getCountry());
			timeZone.put("ZoneID", zoneId);
			timeZone.put("City", cities[cities.length-1]);
			timeZone.put("Description", tz.getDisplayName());
			// Raw offset is in milliseconds and excludes DST, for example -18000000 for New York.
			// "supportsDST" holds the DST savings in milliseconds (for example 3600000, or 0), not
			// a boolean, and "preferred" is the string "true".
			timeZone.put("offsetFromUTC", tz.getRawOffset());
			timeZone.put("supportsDST", tz.getDSTSavings());
			timeZone.put("preferred", "true");
		} catch (JSONException e) {
			Log.w(TAG, "Unexpected JSONException while creating TimeZoneInfo", e);
		}
		return timeZone.toString();

	}

	@JavascriptInterface
	public String getPhoneRegion( ) {
		Locale current = Locale.getDefault();
		JSONObject phoneRegion = new JSONObject();
		try {
			phoneRegion.put("countryName", current.getDisplayCountry( ));
			phoneRegion.put("countryCode", current.getCountry());
		} catch (JSONException e) {
			Log.w(TAG, "Unexpected JSONException while creating PhoneRegionInfo", e);
		}
		return phoneRegion.toString();
	}

	@JavascriptInterface
	public void cancelVibrate() {
		// The vibrator is looked up from the context on each call.
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
	}

	@JavascriptInterface
	public void clearNotification() {
		NotificationManager nMgr = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
	}

	@JavascriptInterface
	public String notSupported() {
		return "This function is not supported.";
	}

	@JavascriptInterface
	public void enableFullScreenMode(boolean enable) {
		if(enable) {
			// Assumes the context is an Activity. The change is posted to the UI thread because
			// view calls must run there. Passing false does nothing, so flags set earlier stay in
			// place.
			final Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				@SuppressLint("InlinedApi")
				@Override
				public void run() {
					// Hides the status and navigation bars and lays content out beneath them.
					activity.getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE	// 256
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION	// 512
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN			// 1024
							| View.SYSTEM_UI_FLAG_FULLSCREEN				// 4
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION			// 2
							| View.SYSTEM_UI_FLAG_LOW_PROFILE);				// 1
				}
			});
		}
	}
	
	@JavascriptInterface
	public boolean isFocused() {
		// Any context that is not an Activity reports false.
		return (mContext instanceof Activity) && ((Activity) mContext).hasWindowFocus();
	}
	
	@JavascriptInterface
	public void stageReady() {
		// Without a callback from setStageReadyCallback, the signal is ignored.
		if(mOnStageReadyCallback != null) {
			Log.i(TAG, "Stage Ready");
			mOnStageReadyCallback.run();
		}
	}

	public void clear() {
		mContext = null;
		mOnStageReadyCallback = null;
	}

	public void setStageReadyCallback(Runnable onStageReadyCallback) {
		mOnStageReadyCallback = onStageReadyCallback;
	}
}
