/*
 * Click handler for an attendance row. It opens the detail screen with the record's id and marks
 * it editable only when the record is not a leave. The result comes back to the hosting activity
 * with request code 0.
 */
package app.attendance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.AttendanceDetailActivity;
import id.co.melleno.mone.api.model.AttendanceData;

public class AttendanceDetailClickListener implements View.OnClickListener {
    public final Context context;
    public final AttendanceData data;

    public AttendanceDetailClickListener(AttendanceAdapter.AttendanceViewHolder holder, Context context, AttendanceData data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        try {
            // The context must be an Activity. If it is not, the cast throws, the catch swallows
            // it, and the tap does nothing.
            Activity activity = (Activity) this.context;
            Intent intent = new Intent(activity, AttendanceDetailActivity.class);
            intent.putExtra("id", this.data.getId());
            intent.putExtra("editable", !this.data.getLeave());
            activity.startActivityForResult(intent, 0);
        } catch (Exception ignored) {
        }
    }
}
