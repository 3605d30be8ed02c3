/*
 * Gets the telephony service only while the SIM is ready and reads the SIM and network country
 * codes from it in upper case. A null context, a missing service or a SIM in any other state all
 * give null instead of an exception, so callers test for null.
 */
package com.lge.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class TelephonyUtil {

	public static TelephonyManager getTelephonyManager(Context context) {

		TelephonyManager tm = null;

		try {

			//get telephony manager
			tm = (context != null ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null);
			if (tm == null) {
				throw new Exception("Invalid telephony service");
			}
			if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
				throw new Exception("SIM not ready");
			}

		}
		catch (Exception exception) {

			tm = null;

		}

		return tm;

	}

	public static String getSimCountryIso(Context context) {

		TelephonyManager tm = getTelephonyManager(context);
		String iso = (tm != null ? tm.getSimCountryIso() : null);

		// Locale.US keeps the case mapping fixed for any device language, e.g. "kr" becomes "KR".
		return (iso != null ? iso.toUpperCase(Locale.US) : null);

	}

	public static String getMobileCountryIso(Context context) {

		TelephonyManager tm = getTelephonyManager(context);
		String iso = (tm != null ? tm.getNetworkCountryIso() : null);

		return (iso != null ? iso.toUpperCase(Locale.US) : null);

	}

}
