/*
 * Receives Wi-Fi scan results and maps seen access points to a configured branch location for
 * attendance. finishScan() reads the results, delivers them and unregisters. deliverResults()
 * compares each BSSID with the MAC lists of the activity's branch locations. The first match
 * becomes the current location and resumes clock-in if the activity accepts it; otherwise a
 * LocationRequestRunnable is posted on the UI thread. callback must be an AttendanceListener,
 * since deliverResults casts it.
 */
package app.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import id.co.melleno.mone.AttendanceActivity;
import id.co.melleno.mone.api.model.LocationRadius;

import java.util.ArrayList;
import java.util.List;

import app.AttendanceListener;
import app.LocationRequestRunnable;

/**
 * A simple wifi monitoring class that need to be unregistered and registered to work with
 * active {@link android.content.Context} instance
 */

public class WifiScanner extends BroadcastReceiver {

    /**
     * Checked by the timeout in WifiScanTask; cleared by finishScan() and by that timeout.
     */
    public boolean scanning = false;
    /**
     * When null, results are dropped with no fallback.
     */
    public ScanCallback callback;
    public WifiManager wifiManager;
    public Context context;

    public WifiScanner(Context context) {
        bindContext(context);
    }

    /**
     * The WifiManager is fetched once from the application context; later calls only swap the
     * context used to unregister. If the fetch fails, an empty list is delivered so the caller
     * falls back to a location request.
     */
    public void bindContext(Context context) {
        this.context = context;
        try {
            if (wifiManager == null) {
                wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
            }
        } catch (Exception e) {
            deliverResults(new ArrayList<ScanResult>());
            Log.e("HTTP_WIRELESS_SCANNER", "setContext: " + e.getMessage());
        }
    }

    /**
     * Failures, such as unregistering a receiver that is not registered, are only logged, so a
     * second call from finishScan() or the timeout just logs.
     */
    public final void stopListening() {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Log.e("HTTP_WIRELESS_SCANNER", "scan: " + e.getMessage());
        }
    }

    /**
     * scanning is cleared first so that the pending timeout does nothing afterwards. If reading
     * the results fails, an empty list is delivered instead.
     */
    public final void finishScan() {
        scanning = false;
        try {
            deliverResults(wifiManager.getScanResults());
            Log.i("HTTP_WIRELESS_SCANNER", "onComplete: LOCATION CAPTURED");
        } catch (Exception e) {
            deliverResults(new ArrayList<ScanResult>());
            Log.e("HTTP_WIRELESS_SCANNER", "failed getting response: " + e.getMessage());
        }
        stopListening();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rebinds to the context that delivered the broadcast before finishing.
        bindContext(context);
        boolean update = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            update = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
        }
        if (update) {
            finishScan();
        } else {
            finishScan();
        }
    }

    /**
     * An empty list skips matching and goes straight to the location-request fallback.
     */
    public final void deliverResults(List<ScanResult> scanResults) {
        ScanCallback callback = this.callback;
        if (callback != null) {
            AttendanceListener listener = (AttendanceListener) callback;
            if (scanResults.size() > 0) {
                // find the first configured location whose access points were seen
                LocationRadius matched = null;
                // Scan results form the outer loop, so their order decides the match. If results
                // are [A, B], with B matching location 1 and A matching location 2, location 2
                // wins. MACs are compared ignoring case.
                for (ScanResult result : scanResults) {
                    for (LocationRadius radius : listener.activity.branchLocations) {
                        if (radius.getMacAddresses() != null) {
                            for (String macAddress : radius.getMacAddresses()) {
                                if (result.BSSID.equalsIgnoreCase(macAddress)) {
                                    matched = radius;
                                    break;
                                }
                            }
                        }
                        if (matched != null) {
                            break;
                        }
                    }
                    if (matched != null) {
                        break;
                    }
                }
                if (matched != null) {
                    // Only latitude and longitude are set; the provider name is empty.
                    listener.activity.currentLocation = new Location("");
                    listener.activity.currentLocation.setLatitude(matched.getLatitude());
                    listener.activity.currentLocation.setLongitude(matched.getLongitude());
                    // On success the dialog is dismissed, clock-in is re-enabled and resumed, and
                    // the return skips the fallback.
                    if (listener.activity.updateNearestLocation()) {
                        listener.activity.progressDialog.dismiss();
                        listener.activity.clockInButton.setEnabled(true);
                        listener.activity.resumeClockIn();
                        return;
                    }
                    // A matched location that fails updateNearestLocation() is dropped before falling
                    // back to a location request.
                    listener.activity.currentLocation = null;
                }
            }
            AttendanceActivity activity = listener.activity;
            // The fallback location request always runs on the UI thread.
            activity.runOnUiThread(new LocationRequestRunnable(activity));
        }
    }

    /**
     * Marker type with no methods; deliverResults needs the instance to be an AttendanceListener.
     */
    public interface ScanCallback {
    }

}
