package com.lge.wmanClients.supplyOnRequest.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lge.wmanClients.supplyOnRequest.SorIntentService;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Retrieves the timestamp from the phone and returns it to the application that requested it.
 *
 */
public class GetCurrentTimestamp extends SorIntentService {

    public GetCurrentTimestamp() {
        super(GetCurrentTimestamp.class.getName());
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // retrieve data from intent
        Bundle reqMessage = intent.getBundleExtra("message");
        getTimestamp(this, reqMessage);
    }

    /**
     * Get current timestamp.
     */
    private void getTimestamp(Context context, Bundle reqMessage) {

        String caller_application_id = reqMessage.getString("caller_application_id", null);
        // Read before the caller check and defaults to 0 when absent.
        long id = reqMessage.getLong("id");

        // Without a caller id there is nowhere to reply, so nothing is sent.
        if (caller_application_id != null) {

            long time = System.currentTimeMillis();
            // Uses the device's default zone. getRawOffset excludes daylight saving, so a UTC+9
            // zone gives 32400000 ms. The current offset is offset plus dst_savings only while
            // daylight time is in effect.
            TimeZone tz = Calendar.getInstance().getTimeZone();

            // create message
            Bundle message = makeResultMessage(id, tz.getRawOffset(), caller_application_id, time, tz.getID(),tz.getDSTSavings(), tz.useDaylightTime());
            // send message
            sendMessage(message);
        }
    }

    /**
     * Create the message to return to the application that originated the request.
     *
     * @param id
     *        the id of the request
     * @param caller
     *        the application sending the response
     * @param time
     *        the current time in milliseconds
     * @return the bundle containing the data
     */
    public Bundle makeResultMessage(long id, int offset, String caller, long time, String timeZone, int DSTSavings, boolean dayLight) {
        Bundle message = new Bundle();
        message.putString("com.lge.wman.KEY_ORIGINATING_APP_ID", caller);
        message.putLong("id", id);
        // Milliseconds since the epoch in UTC, independent of the zone fields.
        message.putLong("time", time);
        message.putString("time_zone", timeZone);
        message.putInt("offset", offset);
        message.putInt("dst_savings", DSTSavings);
        message.putBoolean("use_day_light_time", dayLight);
        return message;
    }
}
