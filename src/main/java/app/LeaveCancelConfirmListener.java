/*
 * Confirm button for cancelling a leave. It sends cancelClaim for the activity's leaveId, and
 * LeaveCancelCallback closes the screen with result 112 whatever the outcome.
 */
package app;

import android.content.DialogInterface;

import id.co.melleno.mone.LeaveDetailActivity;

public class LeaveCancelConfirmListener implements DialogInterface.OnClickListener {

    public final LeaveDetailActivity activity;

    public LeaveCancelConfirmListener(LeaveDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the confirmation, then shows loading that LeaveCancelCallback dismisses when the
        // request ends.
        dialog.dismiss();
        activity.progressDialog.showWithMessage("Mengirim data...");
        // leaveId is read at click time, not when the listener is built.
        activity.leaveService.cancelClaim(activity.leaveId).enqueue(new LeaveCancelCallback(activity));
    }
}
