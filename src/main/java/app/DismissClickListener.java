/*
 * Closes the given androidx AlertDialog when the view is clicked. The activity argument is neither
 * stored nor used.
 */
package app;

import android.view.View;

import id.co.melleno.mone.AttendanceActivity;

public class DismissClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissClickListener(AttendanceActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
