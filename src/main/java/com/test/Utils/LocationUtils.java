package com.test.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationUtils {

    public static String lastKnownLocation;
    public static String locationProvider;
    public static String longitude;




    public LocationUtils() {
    }

    /**
     * Returns the last known {@link Location} of the first provider, searching the
     * provider list from its end, that has one.
     *
     * @return {@link Location} object or null if no location found
     */
    public static Location getLocation() {

        // Throws if the LOCATION_SERVICE lookup returns null.
        LocationManager locationManager = (LocationManager) AnalyticsApplication.appContext
                .getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager.getProviders(false);

        Location saveLocation = null;
        if (providers == null) {
            return null;
        }

        // Walks the providers from last to first and returns the first non-null last-known fix.
        for (int i = providers.size() - 1; i >= 0; i--) {
            saveLocation = locationManager.getLastKnownLocation(providers.get(i));
            if (saveLocation != null) {
                break;
            }
        }
        return saveLocation;
    }

    public static void clearLocation(){
    }
}
