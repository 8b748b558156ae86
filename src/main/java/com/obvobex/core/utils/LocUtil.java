/*
 * Returns the device's last known location, preferring the network provider over GPS, and caches
 * it in static fields. Calls that come within one second of the previous lookup get the cached
 * value without asking LocationManager. The timestamp is updated before each lookup, so a failed
 * lookup also starts the one-second window. Errors, a missing service or no enabled provider all
 * return the previous cached value, which may be null.
 */
package com.obvobex.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocUtil {

    private static Location sLastLoc = null;
    private static long sLastTime = 0;

    @SuppressLint("MissingPermission")
    public static Location getLocation(Context context) {
        if (sLastLoc != null) {
            if (System.currentTimeMillis() - sLastTime <= 1000) {
                return sLastLoc;
            }
        }
        sLastTime = System.currentTimeMillis();
        try {
            LocationManager locationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return sLastLoc;
            }
            String provider = judgeProvider(locationManager);
            if (provider == null) {
                return sLastLoc;
            }
            // getLastKnownLocation may return null, which replaces the cache with null.
            sLastLoc = locationManager.getLastKnownLocation(provider);
        } catch (Exception e) {
            // nothing
        }
        return sLastLoc;
    }

    /**
     * Only enabled providers are considered. Returns null when neither network nor GPS is enabled.
     */
    private static String judgeProvider(LocationManager locationManager) {
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return null;
    }
}
