/*
 * Failure handler for the location settings check. A resolvable failure launches the system
 * resolution through the tracker's activity with the stored request code. If that launch throws,
 * it falls back to an app dialog offering to open location settings. Other exception types are
 * ignored.
 */
package app.attendance;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

import androidx.appcompat.app.AlertDialog;

import id.co.melleno.mone.R;

public class ResolutionFailureListener implements  OnFailureListener {
    public final LocationTracker tracker;
    public final int requestCode;

    public ResolutionFailureListener(LocationTracker tracker, int requestCode) {
        this.tracker = tracker;
        this.requestCode = requestCode;
    }

    @Override
    public void onFailure(Exception e) {
        if (e instanceof ResolvableApiException) {
            try {
                ResolvableApiException rae = (ResolvableApiException) e;
                rae.startResolutionForResult(tracker.activity, requestCode);
            } catch (IntentSender.SendIntentException sie) {
                // The dialog is built once and kept on the tracker. Repeated failures reuse it,
                // and the isShowing check below stops it from being shown twice.
                if(tracker.dialog == null){
                    tracker.dialog = new AlertDialog.Builder(tracker.activity, R.style.Dialog)
                        .setTitle("GPS tidak aktif")
                        .setMessage("Perangkat GPS belum diaktifkan, aktifkan GPS sekarang?")
                        .setCancelable(false)
                        .setNegativeButton("Tidak", new CancelLocationDialogListener(tracker))
                        .setPositiveButton("Ya", new OpenLocationSettingsListener(tracker, requestCode))
                        .create();
                }
                if(! tracker.dialog.isShowing()){
                    tracker.dialog.show();
                }
            }
        }
    }
}
