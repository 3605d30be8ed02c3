/*
 * An IntentService that turns a stop-copy intent into a broadcast of the cancel-requested action
 * from CopyContactUtils. Null intents and any other action are ignored, and the work runs on the
 * IntentService worker thread.
 */
package com.lge.copycontact;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class StopCopyContactService extends IntentService {

    private static final String ACTION_STOP_COPY_CONTACTS = CopyContactUtils.sSTOP_COPY_CONTACT_ACTION;

    public StopCopyContactService() {
        super("StopCopyContactService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_STOP_COPY_CONTACTS.equals(action)) {
                Intent sendCancelRequestedIntent =
                        new Intent(CopyContactUtils.sSEND_CANCEL_REQUESTED_ACTION);
                Log.d("StopCopyContactService",
                        "sendBroadcast(sSEND_CANCEL_REQUESTED_ACTION)");
                // Sent through the application context, so it does not depend on this short-lived
                // service instance.
                getApplicationContext().sendBroadcast(sendCancelRequestedIntent);
            }
        }
    }
}
