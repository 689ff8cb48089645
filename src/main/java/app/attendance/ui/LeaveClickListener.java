/*
 * Handles a tap on a leave notification row: it has NotificationAdapter record the row as read,
 * then opens LeaveActivity for the notification's leave claim.
 */
package app.attendance.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import id.co.melleno.mone.LeaveActivity;
import id.co.melleno.mone.api.model.NotificationObject;

public class LeaveClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    public final int position;
    public final NotificationObject notification;

    public LeaveClickListener(NotificationAdapter.NotificationViewHolder holder, AppCompatActivity activity, int position, NotificationObject notification) {
        this.activity = activity;
        this.position = position;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // The row is marked read before the screen starts, using the position captured when this
        // listener was built rather than one read from the clicked view.
        NotificationAdapter.markNotificationRead(activity, position);
        Intent intent = new Intent(activity, LeaveActivity.class);
        intent.putExtra("id", notification.leaveClaimId);
        activity.startActivity(intent);
    }
}
