/*
 * Back-button click handler that finishes LeaveMenuActivity, returning to whatever screen lies
 * beneath it in the task.
 */
package app;

import android.view.View;

import id.co.melleno.mone.LeaveMenuActivity;

public final class LeaveMenuBackClickListener implements View.OnClickListener {

    public final LeaveMenuActivity activity;

    public LeaveMenuBackClickListener(LeaveMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
