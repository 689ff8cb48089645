package app;

import android.content.DialogInterface;

import id.co.melleno.mone.LeaveDetailActivity;

public class LeaveSubmitClickListener implements DialogInterface.OnClickListener {

    public final LeaveDetailActivity activity;

    public LeaveSubmitClickListener(LeaveDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the confirmation, then shows loading that LeaveSubmitCallback dismisses when the
        // request ends.
        dialog.dismiss();
        activity.progressDialog.showWithMessage("Mengirim data...");
        activity.leaveService.cancelClaim(activity.leaveId).enqueue(new LeaveSubmitCallback(activity));
    }
}
