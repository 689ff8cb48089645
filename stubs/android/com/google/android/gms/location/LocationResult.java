/*
 * Stand-in for LocationResult of play-services-location. The real library only works beside
 * the Google Play services app, which this machine lacks, so this one hands on to
 * android.location.LocationManager. Only the members that the app calls are here.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
