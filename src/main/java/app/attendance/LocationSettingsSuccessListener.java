/*
 * Success callback for the location settings check. It takes a tracker and does nothing when the
 * device settings already satisfy the request.
 */
package app.attendance;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationSettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {

    public LocationSettingsSuccessListener(LocationTracker tracker) {
    }

    @Override
    public void onSuccess(LocationSettingsResponse response) {
    }
}
