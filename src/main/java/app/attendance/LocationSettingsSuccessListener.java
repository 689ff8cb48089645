package app.attendance;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The settings already satisfy the request, so success needs no action.
 */
public class LocationSettingsSuccessListener implements OnSuccessListener {

    public LocationSettingsSuccessListener(LocationTracker tracker) {
    }

    @Override
    public void onSuccess(Object o) {
        LocationSettingsResponse response = (LocationSettingsResponse) o;
    }
}
