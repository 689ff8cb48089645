/*
 * Positive-button handler for the GPS prompt. It closes the dialog and, if GPS is still off, opens
 * the system location settings screen for a result under the stored request code.
 */
package app.attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.activity.ComponentActivity;

public class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
    public final LocationTracker tracker;
    public final int requestCode;

    public OpenLocationSettingsListener(LocationTracker tracker, int requestCode) {
        this.tracker = tracker;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ComponentActivity attendanceActivity = tracker.activity;
        // Checked again at click time, so the settings screen is skipped if GPS was turned on
        // while the dialog was open.
        if(LocationTracker.isGpsDisabled(attendanceActivity)) {
            attendanceActivity.startActivityForResult( new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode );
        }
    }

}
