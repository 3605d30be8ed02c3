package com.lge.camera.constants;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The carrier the phone serves, read from the SIM operator: LG U+ or the open market.
 */
public class ModelProperties {
    public static final int CARRIER_OPEN = 1;
    public static final int CARRIER_LGU = 2;
    private static final String OPERATOR_LGU = "45006";
    private static int sCarrierCode = CARRIER_OPEN;

    public static void setCarrierCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        sCarrierCode = OPERATOR_LGU.equals(operator) ? CARRIER_LGU : CARRIER_OPEN;
    }

    public static int getCarrierCode() {
        return sCarrierCode;
    }
}
