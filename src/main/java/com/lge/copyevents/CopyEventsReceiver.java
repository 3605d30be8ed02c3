/*
 * Forwards a received broadcast to CopyEventsService, copying five debug extras onto the service
 * intent. A missing extra is passed on as false or -1, the same defaults that
 * CopyEventsService.onStart reads, so an absent extra means "not set".
 */
package com.lge.copyevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CopyEventsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the log depends on the action; the service below is started for whatever intent
        // this receiver gets.
        Log.i("CopyEventsReceiver", "Receive:" + "com.lge.WatchManager.intent.action.COPY_EVENTS"
                .equals(intent.getAction()));

        //start copy events service
        Intent copyEventsService  = new Intent(context,
                CopyEventsService.class);

        boolean useTestVcsFile =  intent
                .getBooleanExtra("DEBUG_USE_TEST_VCS_FILE", false);
        // -1 marks the delay as unset.
        long delayWhenGenVcsTime = intent.getLongExtra(
                "DEBUG_SET_DELAY_WHEN_GEN_VCS_TIME", -1);
        boolean failGenVcs = intent
                .getBooleanExtra("DEBUG_FAIL_GEN_VCS", false);
        boolean disableDeleteVcsFile = intent
                .getBooleanExtra("DEBUG_DISABLE_DEL_VCS_FILE", false);
        // -1 leaves the importing timeout unset, so getImportingTimeout in the service falls back
        // to its 30000 ms default.
        long importingTimeoutTime = intent
                .getLongExtra("DEBUG_SET_IMPORTING_TIMEOUT_TIME", -1);

        copyEventsService.putExtra("DEBUG_USE_TEST_VCS_FILE", useTestVcsFile);
        copyEventsService.putExtra("DEBUG_SET_DELAY_WHEN_GEN_VCS_TIME",
                delayWhenGenVcsTime);
        copyEventsService.putExtra("DEBUG_FAIL_GEN_VCS", failGenVcs);
        copyEventsService.putExtra("DEBUG_DISABLE_DEL_VCS_FILE", disableDeleteVcsFile);
        copyEventsService.putExtra("DEBUG_SET_IMPORTING_TIMEOUT_TIME",
                importingTimeoutTime);

        context.startService(copyEventsService);
    }

}
