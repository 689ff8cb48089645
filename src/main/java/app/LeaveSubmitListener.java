package app;

import android.content.DialogInterface;

import id.co.melleno.mone.LeaveTimDetailActivity;

/**
 * Shows progress, then sends the rejection for leaveId. LeaveSubmitCallback2 dismisses the dialog
 * and handles the reply.
 */
public class LeaveSubmitListener implements DialogInterface.OnClickListener {

    public final LeaveTimDetailActivity activity;

    public LeaveSubmitListener(LeaveTimDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.progressDialog.showWithMessage("Mengirim data...");
        LeaveSubmitCallback2 callback = new LeaveSubmitCallback2(activity);
        callback.reject = true;
        activity.service.rejectClaim(activity.leaveId).enqueue(callback);
    }
}
