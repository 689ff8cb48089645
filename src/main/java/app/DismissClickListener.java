package app;

import android.view.View;

import id.co.melleno.mone.AttendanceActivity;

/**
 * Closes the given dialog on click. The activity argument is not kept.
 */
public class DismissClickListener implements View.OnClickListener {

    public final i.b.c.j_2 dialog;

    public DismissClickListener(AttendanceActivity activity, i.b.c.j_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
