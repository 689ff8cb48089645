/*
 * Stand-in for LocationSettingsResponse of play-services-location. The real library only works beside
 * the Google Play services app, which this machine lacks, so this one hands on to
 * android.location.LocationManager. Only the members that the app calls are here.
 */
package com.google.android.gms.location;

/**
 * The answer of a settings check that the location settings already satisfy.
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
