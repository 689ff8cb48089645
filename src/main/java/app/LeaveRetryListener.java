package app;

import android.content.DialogInterface;

import id.co.melleno.mone.LeaveTimDetailActivity;

/**
 * Closes the dialog, then calls submit again on the same activity to retry.
 */
public class LeaveRetryListener implements DialogInterface.OnClickListener {

    public final LeaveTimDetailActivity activity;

    public LeaveRetryListener(LeaveTimDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.submit();
    }
}
