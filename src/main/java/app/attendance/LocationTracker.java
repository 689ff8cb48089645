/*
 * Manages fused location updates for the attendance screen. It builds a high-accuracy request,
 * checks device location settings, and handles each location result. Results go into the activity
 * held by the listener, which must be an AttendanceLocationCallback because the callback casts to
 * it. After a result it dismisses the progress dialog and checks for a mock location. A mock
 * location finishes the activity with result 403. Otherwise it refreshes the nearest location, may
 * resume clock-in, and stops updates.
 */
package app.attendance;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import app.AttendanceLocationCallback;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import id.co.melleno.mone.AttendanceActivity;

public class LocationTracker {
    /**
     * Marker type with no methods. The location callback casts the stored listener to
     * AttendanceLocationCallback, so only that type works here.
     */
    public interface LocationTrackerListener {}

    public final AppCompatActivity activity;
    public final SettingsClient settingsClient;
    public final FusedLocationProviderClient fusedLocationClient;
    public final LocationRequest locationRequest;
    public LocationTrackerListener listener;
    /**
     * Cleared on each handled result and by stopLocationUpdates.
     */
    public boolean locating = false;
    /**
     * Built by ResolutionFailureListener on first need and kept here, so later failures reuse the
     * same prompt.
     */
    public AlertDialog dialog;

    public final LocationCallback locationCallback;

    public LocationTracker(AppCompatActivity activity) {
        this.activity = activity;
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);

        this.locationRequest = LocationRequest.create();
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for a fix every 4 seconds and accepts fixes as often as every 1 second.
        this.locationRequest.setInterval(4_000L);
        this.locationRequest.setFastestInterval(1_000L);

        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Each location in the batch overwrites the previous one, so the activity ends up
                // holding the last one. Nothing is stored when listener is null.
                for (Location location : locationResult.getLocations()) {
                    if(listener != null){
                        ((AttendanceLocationCallback) listener).owner.activity.currentLocation = location;
                    }
                }
                // All result handling is skipped without a listener, and in that case updates are
                // not stopped here.
                if(listener != null){
                    LocationTracker.this.locating = false;

                    AttendanceLocationCallback callback = ((AttendanceLocationCallback) listener);
                    callback.owner.activity.progressDialog.dismiss();
                    // Counts delivered results. Both the success path and the no-location path
                    // below reset it to 0.
                    callback.attempts = callback.attempts + 1;
                    callback.owner.activity.gpsRefreshButton.setEnabled(true);

                    AttendanceActivity attendanceActivity = callback.owner.activity;
                    if(attendanceActivity.currentLocation != null){
                        boolean isMockLocation;
                        // From API 18 the location itself reports whether it came from a mock
                        // provider. Older versions read the global allow-mock setting, where any
                        // value other than "0" counts as mock.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                            isMockLocation = attendanceActivity.currentLocation.isFromMockProvider();
                        }else{
                            String isMock = Settings.Secure.getString(attendanceActivity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                            isMockLocation = ! isMock.equals("0");
                        }
                        if(isMockLocation){
                            // Result code 403 tells the calling screen the location was mocked,
                            // and then this screen closes.
                            attendanceActivity.setResult(403);
                            callback.owner.activity.finish();
                        }else{
                            // resumeClockIn runs only when updateNearestLocation returns true.
                            // Updates stop either way.
                            if(attendanceActivity.updateNearestLocation()) {
                                callback.owner.activity.resumeClockIn();
                            }
                            callback.attempts = 0;
                            callback.owner.activity.locationProvider.stopLocationUpdates();
                        }
                    }else{
                        attendanceActivity.showSnackbar("Gagal menemukan lokasi.");
                        callback.attempts = 0;
                        callback.owner.activity.locationProvider.stopLocationUpdates();
                    }
                }
            }
        };
        this.settingsClient = LocationServices.getSettingsClient(activity);
    }

    public static boolean isGpsDisabled(Activity activity)
    {
        // Returns true when the GPS provider is off, even if network location is on.
        return ! ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Does nothing while GPS is on. Otherwise a failed check hands off to
     * ResolutionFailureListener, which opens a system prompt or the tracker's own dialog.
     */
    public void checkLocationSettings() {
        if(isGpsDisabled(activity)) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .setAlwaysShow(true)
                    .addLocationRequest(locationRequest);

            // 912 is the request code used for the settings resolution result
            settingsClient
                .checkLocationSettings(builder.build())
                .addOnSuccessListener(activity, new LocationSettingsSuccessListener(this))
                .addOnFailureListener(activity, new ResolutionFailureListener(this, 912));
        }
    }

    /**
     * Clears the locating flag and unregisters the same callback instance the constructor created.
     */
    public void stopLocationUpdates(){
        this.locating = false;
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }
}
