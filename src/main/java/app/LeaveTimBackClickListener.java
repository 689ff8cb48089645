/*
 * Back-button click handler that finishes LeaveTimActivity, returning to whatever screen lies
 * beneath it in the task.
 */
package app;

import android.view.View;

import id.co.melleno.mone.LeaveTimActivity;

public final class LeaveTimBackClickListener implements View.OnClickListener {

    public final LeaveTimActivity activity;

    public LeaveTimBackClickListener(LeaveTimActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
