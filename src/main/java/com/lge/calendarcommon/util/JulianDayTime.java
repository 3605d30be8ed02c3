/*
 * Converts between Julian day numbers and local calendar fields by extending Time, using 86400000
 * ms per day and the zone's GMT offset.
 */
package com.lge.calendarcommon.util;

import android.text.format.Time;

public class JulianDayTime extends Time {
    public JulianDayTime() {
    }

    public JulianDayTime(String timezone) {
        super(timezone);
    }

    public static int toJulianDay(long timeMillis, long gmtoffSec) {
        long delta = 1000 * gmtoffSec;
        long offset = timeMillis + delta;
        // Makes integer division round down instead of toward zero for negative values: an offset
        // of -1 becomes -86400000, which gives day 2440587 rather than 2440588.
        if (offset < 0) {
            offset -= 86400000 - 1;
        }
        return ((int) (offset / 86400000)) + 2440588;
    }

    @Override
    public long setJulianDay(int julianDay) {
        long millis = ((long) (julianDay - 2440588)) * 86400000;
        set(millis);
        this.monthDay += julianDay - toJulianDay(millis, this.gmtoff);
        this.second = 0;
        this.minute = 0;
        this.hour = 0;
        return normalize(true);
    }
}
