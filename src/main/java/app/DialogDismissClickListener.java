/*
 * Dismisses the dialog it was built with when a view is clicked; the attendance activity passed to
 * the constructor is not kept.
 */
package app;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import id.co.melleno.mone.AttendanceActivity;

public class DialogDismissClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DialogDismissClickListener(final AttendanceActivity activity, final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
    }
}
