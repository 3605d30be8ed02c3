package com.lge.wlgaccount.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lge.lib.log.Logger;
import com.lge.lib.util.AppUtil;
import com.lge.lib.util.TelephonyUtil;
import com.lge.wlgaccount.database.db.SettingsRecord;

import java.util.Locale;

/**
 * Settings the sign-in pages are built with.
 */
public class AppSettings {

	public static class CountrySetting {
		/**
		 * Country of the SIM, else of the device locale.
		 */
		public static String getSelectedCountry(Context context) {
			String country = TelephonyUtil.getSimCountryIso(context);
			return (country != null && !country.isEmpty()) ? country : Locale.getDefault().getCountry();
		}
	}

	public static class LanguageSetting {
		public static String getSelectedLanguage(Context context) {
			return Locale.getDefault().getLanguage();
		}
	}

	public static class DebugLogger {
		/**
		 * "Y" in a debuggable build, else "N".
		 */
		public static String getDebugFlag(Context context) {
			ApplicationInfo info = context.getApplicationInfo();
			return (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) ? "Y" : "N";
		}

		/**
		 * Logs the message, and shows it too in a debuggable build.
		 */
		public static void showAndLogVerbose(Context context, String message) {
			Logger.V(message);
			if ("Y".equals(getDebugFlag(context))) {
				AppUtil.showToast(context, message);
			}
		}
	}

	public static class SimSetting {
		public static boolean isSimEnabled(Context context) {
			return TelephonyUtil.getTelephonyManager(context) != null;
		}
	}

	public static class DebugTimeout {
		/**
		 * Time a page may take to load before its progress times out.
		 */
		public static long getTimeoutMillis(Context context) {
			return 30000;
		}
	}

	/**
	 * Server the account talks to: 0 OP, 1 QA, 2 ST (the LGAccountAPI.ACCESS_POINT_* values),
	 * kept in the SETTINGS record.
	 */
	public static class AccessPointSetting {
		public static int getAccessPoint(Context context) {
			return SettingsRecord.read().accessPoint;
		}

		public static void setAccessPoint(Context context, int accessPoint) {
			SettingsRecord record = SettingsRecord.read();
			record.accessPoint = accessPoint;
			record.store();
		}
	}
}
