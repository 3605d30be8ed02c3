package com.lge.wman.host;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubs.telephony.StandInTelephony;

/**
 * The phone's telephony on the host: TelephonyManager's hidden getITelephony(), where the call link
 * reaches the call controls, answers with the stand-in telephony.
 */
@Implements(TelephonyManager.class)
public class ShadowCallTelephony extends ShadowTelephonyManager {
	static StandInTelephony sTelephony;

	@Implementation
	protected static com.android.internal.telephony.ITelephony getITelephony() {
		return sTelephony.asInterface();
	}
}
