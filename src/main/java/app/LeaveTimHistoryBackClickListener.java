/*
 * Back-button click handler that finishes LeaveTimRiwayatActivity, returning to whatever screen
 * lies beneath it in the task.
 */
package app;

import android.view.View;

import id.co.melleno.mone.LeaveTimRiwayatActivity;

public final class LeaveTimHistoryBackClickListener implements View.OnClickListener {

    public final LeaveTimRiwayatActivity activity;

    public LeaveTimHistoryBackClickListener(LeaveTimRiwayatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
