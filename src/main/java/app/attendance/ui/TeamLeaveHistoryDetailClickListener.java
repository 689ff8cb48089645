/*
 * Opens LeaveTimDetailActivity for a team leave history row. It sends the same extras as the team
 * leave listener, plus the leave status. Remaining is fixed at 0 and reason is empty, whatever the
 * caller passed. The captured strings are fixed at bind time; only the id is read from the leave
 * object when the row is tapped.
 */
package app.attendance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import id.co.melleno.mone.LeaveTimDetailActivity;

public class TeamLeaveHistoryDetailClickListener implements View.OnClickListener {

    public final String leaveName;
    public final Context context;
    public final JsonObject leave;
    public final String fullName;
    public final String designationName;
    public final String period;
    public final String avatar;
    /**
     * Raw status text from the item, sent to the detail screen under the status key.
     */
    public final String status;

    public TeamLeaveHistoryDetailClickListener(TeamLeaveHistoryAdapter.TeamLeaveHistoryViewHolder holder, Context context,
                                               JsonObject leave, String fullName, String designationName,
                                               String period, String leaveName, int remaining, String reason,
                                               String avatar, String status) {

        this.context = context;
        this.leave = leave;
        this.fullName = fullName;
        this.designationName = designationName;
        this.period = period;
        this.leaveName = leaveName;
        this.avatar = avatar;
        this.status = status;
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(context, LeaveTimDetailActivity.class);
        // The id is read at tap time, and an item without one throws before the start is
        // attempted.
        intent.putExtra("leave_id", leave.get("id").getAsString());
        intent.putExtra("full_name", fullName);
        intent.putExtra("designation_name", designationName);
        intent.putExtra("period", period);
        intent.putExtra("leave_name", leaveName);
        intent.putExtra("remaining", 0);
        intent.putExtra("reason", "");
        intent.putExtra("avatar", avatar);
        intent.putExtra("status", status);
        // Starting requires context to be an Activity; any failure here is ignored and nothing
        // opens.
        try {
            ((Activity) context).startActivityForResult(intent, 0);
        } catch (Exception ignored) {
        }
    }
}
