package app;

import android.content.DialogInterface;

import id.co.melleno.mone.LeaveTimDetailActivity;

/**
 * Shows progress, then sends the rejection for leaveId. LeaveDecisionCallback dismisses the dialog
 * and handles the reply.
 */
public class LeaveRejectConfirmListener implements DialogInterface.OnClickListener {

    public final LeaveTimDetailActivity activity;

    public LeaveRejectConfirmListener(LeaveTimDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.progressDialog.showWithMessage("Mengirim data...");
        LeaveDecisionCallback callback = new LeaveDecisionCallback(activity);
        callback.reject = true;
        activity.service.rejectClaim(activity.leaveId).enqueue(callback);
    }
}
