/*
 * Lets any AppCompatActivity reuse one gallery choice in a dialog, passing on unchanged the
 * requestCode chosen at construction.
 */
package app.attendance;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtilsKt;

/**
 * Gallery button: closes the dialog, then passes the activity and requestCode to AppUtilsKt.pickImage.
 */
public class GalleryPickListener implements DialogInterface.OnClickListener {
    public final AppCompatActivity activity;
    public final int requestCode;

    public GalleryPickListener(AppCompatActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        // Takes the same activity and code pair as CameraCaptureListener, so one dialog can offer
        // both sources.
        AppUtilsKt.pickImage(activity, requestCode);
    }
}
