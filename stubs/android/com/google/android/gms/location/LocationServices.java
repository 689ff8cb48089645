/*
 * Stand-in for LocationServices of play-services-location. The real library only works beside
 * the Google Play services app, which this machine lacks, so this one hands on to
 * android.location.LocationManager. Only the members that the app calls are here.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
