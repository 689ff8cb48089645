/*
 * Opens LeaveHistoryActivity for one leave summary row. It passes the row's position as the index
 * extra and uses request code 0, so the result returns to the given activity.
 */
package app.attendance.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.LeaveHistoryActivity;

public class LeaveHistoryClickListener implements View.OnClickListener {

    public final int index;
    public final Activity activity;

    public LeaveHistoryClickListener(LeaveSummaryAdapter.LeaveSummaryViewHolder holder, Activity activity, int position) {
        this.activity = activity;
        this.index = position;
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(activity, LeaveHistoryActivity.class);
        intent.putExtra("index", index);
        activity.startActivityForResult(intent, 0);
    }
}
