/*
 * Reads the tagging setting through the module, takes the newer of the GPS and network providers'
 * last known fixes, and copies that fix into Camera.Parameters as GPS data. getCurrentLocation
 * yields the Location that setGPSlocation then writes, and setGPSlocation clears older GPS data
 * before writing anything.
 */
package com.lge.camera.managers;

import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;

import com.lge.camera.util.CamLog;

import java.util.Locale;

/**
 * Tags pictures with the last known location while "key_tag_location" is on.
 */
public class LocationServiceManager extends ManagerInterfaceImpl {
    public LocationServiceManager(ModuleInterface moduleInterface) {
        super(moduleInterface);
    }

    public boolean getRecordLocation() {
        // Only the exact string "on" turns tagging on; any other value counts as off.
        return "on".equals(mGet.getSettingValue("key_tag_location"));
    }

    /**
     * The newest fix of the GPS and network providers; null when tagging is off or no fix is
     * allowed or known.
     */
    public Location getCurrentLocation() {
        if (!getRecordLocation()) {
            return null;
        }
        LocationManager lm = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // The fix with the later time wins; on equal times the GPS fix, read first, is kept
            // because the test is strictly greater.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission or provider ends the search, but a fix found before the
            // exception is still returned.
            CamLog.w("CameraApp", "no location : " + e);
        }
        return best;
    }

    public void setGPSlocation(Camera.Parameters params, boolean recordLocation, Location location) {
        // Clearing first means parameters reused for another shot never carry an earlier location
        // when tagging is off or no fix exists.
        params.removeGpsData();
        if (recordLocation && location != null) {
            params.setGpsLatitude(location.getLatitude());
            params.setGpsLongitude(location.getLongitude());
            params.setGpsAltitude(location.hasAltitude() ? location.getAltitude() : 0);
            // Location time is in milliseconds and this parameter takes seconds, e.g. 12345678 ms
            // becomes 12345.
            params.setGpsTimestamp(location.getTime() / 1000);
            if (location.getProvider() != null) {
                // Locale.US keeps the upper-casing the same whatever the default locale, e.g.
                // "gps" becomes "GPS".
                params.setGpsProcessingMethod(location.getProvider().toUpperCase(Locale.US));
            }
        }
    }
}
