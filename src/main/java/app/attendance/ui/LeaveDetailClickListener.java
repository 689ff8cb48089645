/*
 * Opens LeaveDetailActivity for one leave entry, passing its id and whether it may be edited. The
 * screen starts for result on the list's activity.
 */
package app.attendance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import id.co.melleno.mone.LeaveDetailActivity;

public class LeaveDetailClickListener implements View.OnClickListener {

    public final Context context;
    public final JsonObject leave;
    public final String status;

    public LeaveDetailClickListener(
        final LeaveAdapter.LeaveViewHolder holder, final Context context,
        final String status, final JsonObject leave) {
        this.context = context;
        this.status = status;
        this.leave = leave;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.context, LeaveDetailActivity.class);
        // check if the leave is waiting
        intent.putExtra("editable", "pending".equalsIgnoreCase(this.status));
        intent.putExtra("id", this.leave.get("id").getAsString());
        try {
            ((Activity) this.context).startActivityForResult(intent, 0);
        } catch (Exception ignored) {}
    }
}
