/*
 * Click handler that dismisses the leave screen's alertDialog; that field must hold a dialog
 * before the click arrives.
 */
package app;

import android.view.View;

import id.co.melleno.mone.LeaveActivity;

public class LeaveDismissClickListener implements View.OnClickListener {

    public final LeaveActivity activity;

    public LeaveDismissClickListener(LeaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.alertDialog.dismiss();
    }
}
