/*
 * Stand-in for LocationCallback of play-services-location. The real library only works beside
 * the Google Play services app, which this machine lacks, so this one hands on to
 * android.location.LocationManager. Only the members that the app calls are here.
 */
package com.google.android.gms.location;

/**
 * Receives the fixes that FusedLocationProviderClient hands on from LocationManager.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
