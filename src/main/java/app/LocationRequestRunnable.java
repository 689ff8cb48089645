/*
 * Starts a fresh location lookup for the attendance screen. The clock-in and refresh buttons are
 * disabled, and if GPS is off the tracker's settings check runs instead. Otherwise earlier updates
 * are stopped, the current location is cleared and an AttendanceLocationCallback becomes the
 * tracker's listener. Updates are then requested once both location permissions are granted.
 */
package app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import id.co.melleno.mone.AttendanceActivity;

import app.attendance.LocationTracker;

public class LocationRequestRunnable implements Runnable {

    public final AttendanceActivity activity;

    public LocationRequestRunnable(final AttendanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clockInButton.setEnabled(false);
        activity.gpsRefreshButton.setEnabled(false);

        if (LocationTracker.isGpsDisabled(activity.locationProvider.activity)) {
            activity.locationProvider.checkLocationSettings();
        } else {
            // The message is changed only while the dialog is hidden; this runnable never shows
            // the dialog itself.
            if (!activity.progressDialog.isShowing()) {
                activity.progressDialog.setMessage("Mencari lokasi...");
            }
            // Cleared before the new request, so the screen holds no stale location while
            // searching.
            activity.currentLocation = null;
            activity.locationProvider.stopLocationUpdates();

            activity.locationText.setText("Mencari lokasi...");
            activity.noticeView.setVisibility(View.INVISIBLE);
            LocationTracker tracker = activity.locationProvider;
            LocationTracker.LocationTrackerListener listener = new AttendanceLocationCallback(this);
            // Set before the permission check, so both are in place even when permissions still
            // have to be requested.
            tracker.locating = true;
            tracker.listener = listener;
            int coarsePermission = ContextCompat.checkSelfPermission(tracker.activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int finePermission = ContextCompat.checkSelfPermission(tracker.activity,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // With both permissions, updates are delivered on the main looper; otherwise the
            // permission result arrives in the activity's onRequestPermissionsResult with request
            // code 912, and no updates are requested here.
            if (coarsePermission == PackageManager.PERMISSION_GRANTED
                    && finePermission == PackageManager.PERMISSION_GRANTED) {
                tracker.fusedLocationClient.requestLocationUpdates(tracker.locationRequest, tracker.locationCallback,
                        Looper.getMainLooper());
            } else {
                // ask for location permissions first
                ActivityCompat.requestPermissions(tracker.activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        912);
            }
        }
    }
}
