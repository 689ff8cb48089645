/*
 * Binds a list of attendance records to cards in a RecyclerView, or to a single empty-state row
 * when the list is empty. getItemViewType returns a layout resource id, and onCreateViewHolder
 * inflates that id directly, so the view type doubles as the layout to use. onBindViewHolder
 * passes each real position to AttendanceViewHolder.setIndex, which fills the date, times,
 * location label and correction marker from one AttendanceData. The list is held by reference, so
 * the owner changes it and then calls a notify method for the cards to follow.
 */
package app.attendance.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.co.melleno.mone.R;
import id.co.melleno.mone.api.model.AttendanceData;

import app.network.TokenManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SetTextI18n")
public class AttendanceAdapter extends RecyclerView.Adapter {

    public final TokenManager apiClient;
    public final List<AttendanceData> items;
    public final Context context;

    /**
     * Keeps the caller's list object itself, so records the owner adds or clears appear after the
     * next notify call.
     */
    public AttendanceAdapter(Context context, List<AttendanceData> items) {
        this.context = context;
        this.items = items;
        this.apiClient = new TokenManager(context);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves, so an id follows the row slot, not the record.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AttendanceViewHolder viewHolder = (AttendanceViewHolder) holder;
        // Skips the empty-state row. With an empty list getItemCount reports 1, and position 0
        // then has no record to bind.
        if (this.items.size() > position)
            viewHolder.setIndex(this.items, position, context);
    }

    @Override
    public int getItemViewType(int position) {
        // The returned layout id is the view type. A record position gets the card layout, and the
        // single row of an empty list gets item_empty.
        if (this.items.size() > position)
            return R.layout.item_attendance;
        return R.layout.item_empty;
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row so that the empty layout is shown; otherwise there is
        // one row per record.
        return this.items.size() == 0 ? 1 : this.items.size();
    }

    public static class AttendanceViewHolder extends RecyclerView.ViewHolder {

        public AttendanceViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Looks up the child views again on every bind and then fills them from items.get(index);
         * onBindViewHolder checks index against the list size first.
         */
        public void setIndex(List<AttendanceData> items, int index, Context context) {
            AttendanceData attendanceData = items.get(index);
            TextView date = itemView.findViewById(R.id.attendance_card_date);
            TextView attendanceCardTimeIn = itemView.findViewById(R.id.attendance_card_time_in);
            TextView attendanceCardTimeOut = itemView.findViewById(R.id.attendance_card_time_out);
            TextView attendanceRange = itemView.findViewById(R.id.attendance_range);
            View isCorrection = itemView.findViewById(R.id.is_correction);
            View cardView = itemView.findViewById(R.id.attendance_card);
            // If the record has no date, Calendar.setTime throws. The exception is caught and
            // logged, so the date text keeps whatever the recycled view showed last.
            try {
                Date attendanceDate = attendanceData.getAttendanceDate();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(attendanceDate);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes dayNames, which
                // starts at "Min". Calendar.MONTH is already 0-based for monthNames. For example,
                // Wednesday 5 March gives weekDay 3 and month 2, shown as "Rab, 5 Mar".
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                String[] dayNames = new String [] {"Min", "Sen", "Sel", "Rab", "Kam", "Jum", "Sab"};
                String[] monthNames = new String [] {"Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des"};
                date.setText(dayNames[weekDay] + ", " + day + " " + monthNames[month]);
            } catch (Exception e) {
                Log.e("ATT_ADAPTER", "setIndex: " + e.getMessage());
            }
            // Resets every field before the branches below because the holder is recycled. Without
            // this, a card would keep the times, label or marker of an earlier record whenever
            // this record leaves them unset.
            attendanceCardTimeIn.setText("--:--");
            attendanceCardTimeOut.setText("--:--");
            attendanceRange.setText("...");
            isCorrection.setVisibility(View.GONE);
            cardView.setOnClickListener(new AttendanceDetailClickListener(this, context, attendanceData));
            // A clock-in radius above 1 picks the label from presence and clock-in type. A null
            // radius, or one of at most 1, shows Kantor with the office icon.
            if (attendanceData.getClockInRadius() != null && attendanceData.getClockInRadius() > 1) {
                String stringPos = "Kantor";
                // When not present, a type of "tidak hadir" in any letter case gives the two-line
                // Tidak Hadir label and any other type gives Diluar; both use the briefcase icon.
                if (!attendanceData.getPresent()) {
                    if (!TextUtils.isEmpty(attendanceData.getClockInType()) && "tidak hadir".equalsIgnoreCase(attendanceData.getClockInType()))
                        stringPos = "Tidak\nHadir";
                    else
                        stringPos = "Diluar";
                    attendanceRange.setText(stringPos);
                    attendanceRange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_briefcase, 0, 0, 0);
                } else if (!TextUtils.isEmpty(attendanceData.getClockInType())) {
                    // When present with a type, Izin, Rapat and WFH each set their own icon and
                    // label, Hadir keeps Kantor with the office icon, and any other type shows
                    // Diluar. A present record with no type keeps the "..." placeholder.
                    if (attendanceData.getClockInType().equals("Izin")) {
                        // The times are cleared on the shared record itself, so this record keeps
                        // the --:-- placeholders on every later bind as well.
                        attendanceData.setClockOut(null);
                        attendanceData.setClockIn(null);
                        attendanceRange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logout, 0, 0, 0);
                        stringPos = "Izin";
                    } else if (attendanceData.getClockInType().equals("Rapat")) {
                        attendanceRange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_group, 0, 0, 0);
                        stringPos = "Rapat";
                    } else if (attendanceData.getClockInType().equals("WFH")) {
                        attendanceRange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_remote_active, 0, 0, 0);
                        stringPos = "Remote";
                    } else if (attendanceData.getClockInType().equals("Hadir")) {
                        attendanceRange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_office, 0, 0, 0);
                    } else {
                        stringPos = "Diluar";
                    }
                    attendanceRange.setText(stringPos);
                }
            } else {
                attendanceRange.setText("Kantor");
                attendanceRange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_office, 0, 0, 0);
            }

            // Leave overrides any label chosen above with Cuti and the briefcase icon, and clears
            // both times on the record as Izin does.
            if (attendanceData.getLeave()) {
                try {
                    attendanceRange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_briefcase, 0, 0, 0);
                    attendanceRange.setText("Cuti");
                    attendanceData.setClockOut(null);
                    attendanceData.setClockIn(null);
                } catch (Exception e) { }
            }

            // Clock-in shows only with a non-empty type other than "tidak hadir". The first five
            // characters are kept, so a value such as 08:15:30 shows as 08:15.
            if (attendanceData.getClockIn() != null)
                if (!TextUtils.isEmpty(attendanceData.getClockInType()) && !"tidak hadir".equalsIgnoreCase(attendanceData.getClockInType()))
                    attendanceCardTimeIn.setText(attendanceData.getClockIn().substring(0, 5));
            if (attendanceData.getClockOut() != null)
                attendanceCardTimeOut.setText(attendanceData.getClockOut().substring(0, 5));
            // The correction marker appears for a revised record unless that record is leave.
            if (attendanceData.getRevisionNumber() > 0) {
                if (!attendanceData.getLeave())
                    isCorrection.setVisibility(View.VISIBLE);
            }
        }
    }
}
