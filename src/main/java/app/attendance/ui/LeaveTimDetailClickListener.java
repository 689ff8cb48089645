/*
 * Opens LeaveTimDetailActivity for one team leave row. It passes the leave id and the display
 * values that TeamLeaveAdapter already extracted for the row as extras. Those values are fixed
 * when the listener is built at bind time; only the id is read from the leave object at tap time.
 */
package app.attendance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import id.co.melleno.mone.LeaveTimDetailActivity;

public class LeaveTimDetailClickListener implements View.OnClickListener {

    public final String leaveName;
    public final Context context;
    public final JsonObject leave;
    public final String fullName;
    public final String designationName;
    public final String period;
    public final String reason;
    public final String avatar;
    public final int remaining;

    public LeaveTimDetailClickListener(TeamLeaveAdapter.TeamLeaveViewHolder holder, Context context,
                                       JsonObject leave, String fullName, String designationName,
                                       String period, String leaveName, int remaining, String reason,
                                       String avatar) {

        this.context = context;
        this.leave = leave;
        this.fullName = fullName;
        this.designationName = designationName;
        this.period = period;
        this.leaveName = leaveName;
        this.remaining = remaining;
        this.reason = reason;
        this.avatar = avatar;
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(context, LeaveTimDetailActivity.class);
        // A leave without an id throws here, before the start is tried.
        intent.putExtra("leave_id", leave.get("id").getAsString());
        intent.putExtra("full_name", fullName);
        intent.putExtra("designation_name", designationName);
        intent.putExtra("period", period);
        intent.putExtra("leave_name", leaveName);
        intent.putExtra("remaining", remaining);
        intent.putExtra("reason", reason);
        intent.putExtra("avatar", avatar);

        // Starting requires context to be an Activity; otherwise the failure is ignored and
        // nothing opens.
        try {
            ((Activity) context).startActivityForResult(intent, 0);
        } catch (Exception ignored) {
        }
    }
}
