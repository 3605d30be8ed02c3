/*
 * For the get-status action, counts calendar events through CalendarHelper on the IntentService
 * worker thread and stores whether any exist in CopyEventsUtils. It then broadcasts the status.
 * The flag is set before the broadcast so listeners see the fresh value.
 */
package com.lge.copyevents;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CopyEventsGetStatusService extends IntentService {

    public CopyEventsGetStatusService() {
        super("CopyEventsGetStatusService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Context context = getApplicationContext();

            if (action.equals("com.lge.WatchManager.intent.action.GET_COPY_EVENTS_STATUS")) {
                int count = com.android.calendar.vcalendar.CalendarHelper.getEventCount(
                        context);
                Log.d("CopyEventsGetStatusService", "get status:" + count);
                // Zero events marks events as absent; any positive count marks them present.
                CopyEventsUtils.setEventsExist(count > 0);
                CopyEventsUtils.broadcastStatus(context);
            }
        }
    }

}
