/*
 * Stand-in for LocationRequest of play-services-location. The real library only works beside
 * the Google Play services app, which this machine lacks, so this one hands on to
 * android.location.LocationManager. Only the members that the app calls are here.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = PRIORITY_HIGH_ACCURACY;
    /** Milliseconds between updates; LocationManager gets it as its minimum time. */
    long interval = 3_600_000L;
    long fastestInterval = 600_000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }
}
