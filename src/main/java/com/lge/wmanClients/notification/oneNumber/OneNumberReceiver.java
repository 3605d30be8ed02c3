/*
 * Follows broadcasts about a one-number service. Connect and disconnect set the service flag,
 * clear the use flag, and uncheck or recheck forwarding for each package in
 * AppsList.sOneNumberPackageList. A check-failure broadcast raises a stored retry count and
 * re-requests the availability check while the count stays under MAX_TRY_COUNT. All other paths
 * reset the count.
 */
package com.lge.wmanClients.notification.oneNumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.wmanClients.notification.applicationList.AppsList;
import com.lge.wmanClients.notification.utils.Utils;

public class OneNumberReceiver extends BroadcastReceiver {
    public static final String T = "notification, ";
    
    private static final int MAX_TRY_COUNT = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.i(T, "OneNumberReceiver: action : " + action);
         
        if (action.equals("lgt.call.intent.action.CONNECT_ONENUMBER")) {
            Utils.PREFERENCE.setOneNumberService(context, true);
            Utils.PREFERENCE.setUseOneNumberServiceFlag(context, false);
            
            setOnNumberPreference(context, true);
        } else if (action.equals("lgt.call.intent.action.DISCONNECT_ONENUMBER")) {
            Utils.PREFERENCE.setOneNumberService(context, false);
            Utils.PREFERENCE.setUseOneNumberServiceFlag(context, false);
            
            setOnNumberPreference(context, false);
        } else if (action.equals("lgt.call.intent.action.ONENUMBER_CHECK_FAIL")) {
            Log.e(T, "OneNumberReceiver: failure to init server!!!" );
            
            // While the returned count is below 3, the check broadcast is re-sent and the method
            // returns early, skipping the reset so the count keeps growing. Once the count reaches
            // 3, control falls through to the reset below.
            int tri_count = Utils.PREFERENCE.getAndIncreaseNumberOfTryOneNumberService(context);
            if (tri_count < MAX_TRY_COUNT) {
                Log.e(T, "OneNumberReceiver: try again askOneNumberServiceAvailable" );
                
                Intent intentOneNumber = new Intent("com.lge.wman.CHECK_ONENUMBER_SERVICE");
                context.sendBroadcast(intentOneNumber);
                
                return;
            }
        }
        
        // Reached after connect, disconnect, a final failure or any other action, so a later
        // failure starts a fresh retry sequence.
        Utils.PREFERENCE.initNumberOfTryOneNumberService(context);

    }

    private void setOnNumberPreference(Context context, boolean isOneNumber) {
        for (String pkg : AppsList.sOneNumberPackageList) {
            // if isOneNumber is true, uncheck these packages.
            Utils.PREFERENCE.setCheckboxPrefWithPackageName(context, pkg, !isOneNumber);
        }
    }
}
