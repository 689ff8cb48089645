/*
 * Confirm button of the leave approval dialog. LeaveDecisionCallback handles the reply to the
 * approval, and its retry calls approve() again.
 */
package app;

import android.content.DialogInterface;

import id.co.melleno.mone.LeaveTimDetailActivity;

/**
 * Closes the dialog, then sends the approval through the activity.
 */
public class LeaveApproveConfirmListener implements DialogInterface.OnClickListener {

    public final LeaveTimDetailActivity activity;

    public LeaveApproveConfirmListener(LeaveTimDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Sent only after the dismiss. The which argument is not read.
        activity.approve();
    }
}
