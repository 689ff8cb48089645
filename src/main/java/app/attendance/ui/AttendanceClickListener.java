/*
 * Handles a tap on an attendance notification row: it has NotificationAdapter record the row as
 * read, then opens AttendanceDetailActivity for the notification's attendance record.
 */
package app.attendance.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import id.co.melleno.mone.AttendanceDetailActivity;
import id.co.melleno.mone.api.model.NotificationObject;

public class AttendanceClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    public final int position;
    public final NotificationObject notification;

    public AttendanceClickListener(NotificationAdapter.NotificationViewHolder holder, AppCompatActivity activity, int position, NotificationObject notification) {
        this.activity = activity;
        this.position = position;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // The row is marked read before the screen starts, using the position captured when this
        // listener was built.
        NotificationAdapter.markNotificationRead(activity, position);
        Intent intent = new Intent(activity, AttendanceDetailActivity.class);
        intent.putExtra("id", notification.attendanceId);
        // Unlike the article and leave listeners, this path also sends an editable flag, always
        // true, alongside the attendance id.
        intent.putExtra("editable", true);
        activity.startActivity(intent);
    }
}
