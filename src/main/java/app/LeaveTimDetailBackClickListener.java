/*
 * Back-button click handler that finishes LeaveTimDetailActivity, returning to whatever screen
 * lies beneath it in the task.
 */
package app;

import android.view.View;

import id.co.melleno.mone.LeaveTimDetailActivity;

public final class LeaveTimDetailBackClickListener implements View.OnClickListener {

    public final LeaveTimDetailActivity activity;

    public LeaveTimDetailBackClickListener(LeaveTimDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
