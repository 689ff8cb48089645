package app;

import android.content.DialogInterface;

import id.co.melleno.mone.LeaveDetailActivity;

/**
 * Dismisses the dialog on any button press; the activity passed to the constructor is not kept.
 */
public class LeaveDetailDialogListener implements DialogInterface.OnClickListener {

    public LeaveDetailDialogListener(LeaveDetailActivity ignored) {
        // ignore callback instance
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
