/*
 * Closes the given AlertDialog when the view is clicked. The activity argument is neither stored
 * nor used.
 */
package app;

import android.app.AlertDialog;
import android.view.View;

import id.co.melleno.mone.AttendanceDetailActivity;

public class DialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DialogDismissListener(AttendanceDetailActivity activity, final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
