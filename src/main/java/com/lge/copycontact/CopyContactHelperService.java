/*
 * Answers two status actions in the background. For either action it checks whether any contacts
 * can be copied, records that flag through CopyContactUtils and then sends the copy service status
 * to the watch. As an IntentService, it handles each intent on a worker thread, one at a time.
 */
package com.lge.copycontact;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CopyContactHelperService extends IntentService {

    private static final String ACTION_COPY_CONTACT_AVAILABLE = CopyContactUtils.sCOPY_CONTACT_AVAILABLE_ACTION;
    private static final String ACTION_GET_COPY_CONTACT_STATUS = CopyContactUtils.sGET_COPY_CONTACT_STATUS_ACTION;

    public CopyContactHelperService() {
        super("CopyContactHelperService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("CopyContactHelperService", "CopyContactHelperService ..onHandleIntent ");

        if (intent != null) {
            final String action = intent.getAction();
            Context context = getApplicationContext();
            // A null intent or any other action is ignored, and no status is sent for it.
            if (ACTION_COPY_CONTACT_AVAILABLE.equals(action) || ACTION_GET_COPY_CONTACT_STATUS.equals(action)) {
                boolean hasContact = ReadContactHelper.hasContactsToCopy(context);
                Log.d("CopyContactHelperService",
                        "CopyContactHelperService ..onHandleIntent   hasContact=" + hasContact);
                CopyContactUtils.setAvailableContactExist(hasContact);
                CopyContactUtils.sendCopyServiceStatusToWatch(context);
            }
        }
    }
}
