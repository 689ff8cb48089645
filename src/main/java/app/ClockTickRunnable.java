/*
 * Drives the attendance clock from the activity's currentDate rather than by reading the system
 * time on each run. Each run formats that date into an Indonesian day and month label and an HH:mm
 * time. While no attendance exists for today it shows a late notice, then advances currentDate by
 * one second and schedules the next run. The shiftWrapper must be a ShiftHolder, because it is
 * cast to one to reach the shift and its activity.
 */
package app;

import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.attendance.DateUtils;

import id.co.melleno.mone.AttendanceActivity;
import id.co.melleno.mone.R;

import java.util.Calendar;

public class ClockTickRunnable implements Runnable {

    public final AttendanceActivity activity;
    public final AttendanceActivity.Marker shiftWrapper;

    public ClockTickRunnable(final AttendanceActivity activity,
                             final AttendanceActivity.Marker shiftWrapper) {

        this.activity = activity;
        this.shiftWrapper = shiftWrapper;
    }

    @Override
    public void run() {
        // The chain ends once the screen is destroyed.
        if (activity.isDestroyed()) {
            return;
        }
        Calendar calendar = Calendar.getInstance(); // creates calendar
        calendar.setTime(activity.currentDate);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String hoursString, minuteString;

        // Zero-pads single digits, so hour 9 and minute 5 become "09" and "05".
        hoursString = hours + "";
        if (hours < 10) {
            hoursString = "0" + hours;
        }
        minuteString = minute + "";
        if (minute < 10) {
            minuteString = "0" + minute;
        }

        int dateMon = calendar.get(Calendar.MONTH);
        int dateDay = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes days
        // with Minggu at 0; MONTH is already zero-based for mon.
        int weekDay = ((calendar.get(Calendar.DAY_OF_WEEK))-1);

        String[] days = {"Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu"};
        String[] mon = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus",
                "September", "Oktober", "November", "Desember"};

        String currDate = days[weekDay] + ", " + dateDay + " " + mon[dateMon];
        // Any other Marker implementation makes this cast throw ClassCastException.
        ShiftHolder holder = (ShiftHolder) shiftWrapper;
        holder.activity.dateText.setText(currDate);
        holder.activity.dateText.setVisibility(View.VISIBLE);

        String clockText = hoursString + ":" + minuteString;
        String shiftStart = holder.shift.getShiftStart();
        String today = DateUtils.formatDate(holder.activity.currentDate, "yyyy-MM-dd");
        // Rebuilt on every tick from today's date and the shift's start time, for example today's
        // date followed by " 08:00:00"; a null result skips the late checks below.
        holder.activity.shiftStartDate = DateUtils.parseDate(today + " " + shiftStart, "yyyy-MM-dd HH:mm:ss");

        // before clock-in: warn within 30 minutes of the shift start, or when late past the tolerance
        boolean lateNoticeShown = false;
        AttendanceActivity shiftActivity = holder.activity;
        if (shiftActivity.shiftStartDate != null && shiftActivity.todayAttendance == null) {
            Long lateTolerance = holder.shift.getLateTolerance();
            if (lateTolerance == null) {
                // A missing tolerance counts as zero seconds, so any time past the start counts as
                // late.
                lateTolerance = 0L;
            }
            // Negative before the shift starts: at 07:45 for an 08:00 start this is -900, inside
            // the 1800-second window, so the time left is shown with the warning icon.
            long secondsLate = (holder.activity.currentDate.getTime() - holder.activity.shiftStartDate.getTime()) / 1000L;
            if (secondsLate < 0L && -secondsLate <= 1800L) {
                holder.activity.clockText.setText("Terlambat dalam " + DateUtils.formatHourMinute(-secondsLate));
                holder.activity.clockText.setPadding(20, 0, 20, 0);
                holder.activity.clockText.setTextColor(ContextCompat.getColor(holder.activity, R.color.black));
                holder.activity.lateIcon.setVisibility(View.VISIBLE);
                holder.activity.lateIcon.setImageResource(R.drawable.ic_time_warning);
                lateNoticeShown = true;
            } else if (secondsLate > lateTolerance && secondsLate < holder.shift.getTotalSeconds()) {
                // Reached when lateness exceeds the tolerance but is below the shift's total
                // seconds: with a 600-second tolerance, 08:15 gives 900 and shows the danger
                // notice, while exactly 600 shows the plain clock.
                holder.activity.clockText.setText("Terlambat " + DateUtils.formatHourMinute(secondsLate));
                holder.activity.clockText.setPadding(20, 0, 20, 0);
                holder.activity.clockText.setTextColor(ContextCompat.getColor(holder.activity, R.color.white));
                holder.activity.lateIcon.setVisibility(View.VISIBLE);
                holder.activity.lateIcon.setImageResource(R.drawable.ic_time_danger);
                lateNoticeShown = true;
            }
        }
        // Resets padding, colour and icon that an earlier tick may have set, so the plain clock
        // looks the same after a notice ends.
        if (!lateNoticeShown) {
            holder.activity.clockText.setPadding(0, 0, 0, 0);
            holder.activity.clockText.setTextColor(ContextCompat.getColor(holder.activity, R.color.white));
            holder.activity.lateIcon.setVisibility(View.GONE);
            holder.activity.clockText.setText(clockText);
        }

        // Each tick posts a new runnable one second later; the check at the top ends the chain.
        calendar.add(Calendar.SECOND, 1);
        // Written back so the next tick, and any other reader of currentDate, starts from the
        // advanced time.
        activity.currentDate = calendar.getTime();
        // tick again in one second
        new Handler(activity.getMainLooper()).postDelayed(new ClockTickRunnable(activity, shiftWrapper), 1000L);
    }
}
