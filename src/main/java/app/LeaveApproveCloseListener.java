/*
 * Dismisses the dialog whose button was pressed. The activity passed in is neither stored nor
 * used.
 */
package app;

import android.content.DialogInterface;

import id.co.melleno.mone.LeaveTimDetailActivity;

public class LeaveApproveCloseListener implements DialogInterface.OnClickListener {

    public LeaveApproveCloseListener(final LeaveTimDetailActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
