/*
 * Lets any AppCompatActivity reuse one camera choice in a dialog. The requestCode chosen when the
 * listener is built is passed on unchanged.
 */
package app.attendance;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtilsKt;

/**
 * Camera button: closes the dialog, then passes the activity and requestCode to AppUtilsKt.capturePhoto.
 */
public class CameraCaptureListener implements DialogInterface.OnClickListener {
    public final AppCompatActivity activity;
    /**
     * Fixed for each listener, and the which argument of onClick does not affect it.
     */
    public final int requestCode;

    public CameraCaptureListener(AppCompatActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtilsKt.capturePhoto(activity, requestCode);
    }
}
