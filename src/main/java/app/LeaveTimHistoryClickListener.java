/*
 * Opens LeaveTimRiwayatActivity from LeaveTimActivity for result with request code 0. The caller's
 * result handler therefore receives code 0 when that screen closes.
 */
package app;

import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.LeaveTimActivity;
import id.co.melleno.mone.LeaveTimRiwayatActivity;

public final class LeaveTimHistoryClickListener implements View.OnClickListener {

    public final LeaveTimActivity activity;

    public LeaveTimHistoryClickListener(LeaveTimActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivityForResult(
                new Intent(activity, LeaveTimRiwayatActivity.class),
                0
        );
    }
}
