/*
 * Dialog button handler for the calendar screen: it dismisses the dialog, then finishes
 * CalendarActivity, whichever button was pressed.
 */
package app;

import android.content.DialogInterface;

import id.co.melleno.mone.CalendarActivity;

public class CalendarDialogClickListener implements DialogInterface.OnClickListener {

    public final CalendarActivity activity;

    public CalendarDialogClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
