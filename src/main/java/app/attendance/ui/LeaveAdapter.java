/*
 * RecyclerView adapter for leave requests held as JSON objects. Each row shows the leave type with
 * its status, the date or date range, and a status icon, and opens the leave detail when tapped.
 * An empty list shows a single placeholder row.
 */
package app.attendance.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import id.co.melleno.mone.R;

import app.attendance.DateUtils;

import java.util.Date;
import java.util.List;

public class LeaveAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final List<JsonObject> items;

    public LeaveAdapter(Context context, List<JsonObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The extra row in an empty list is the placeholder that getItemViewType gives item_empty.
        return (this.items.size() == 0) ? 1 : this.items.size();
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids change whenever items are inserted or removed.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource doubles as the view type, which lets onCreateViewHolder inflate it
        // directly.
        return (this.items.size() > position) ? R.layout.item_leave : R.layout.item_empty;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(viewType, parent, false);
        // Both layouts share this plain holder. Views are looked up again on every bind.
        return new LeaveViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        LeaveViewHolder leaveViewHolder = (LeaveViewHolder) holder;
        // The placeholder row is left as inflated.
        if (this.items.size() > i) {
            JsonObject item = this.items.get(i);
            ImageView icon = leaveViewHolder.itemView.findViewById(R.id.leave_item_icon);
            TextView title = leaveViewHolder.itemView.findViewById(R.id.leave_item_title);
            TextView content = leaveViewHolder.itemView.findViewById(R.id.leave_item_content);

            // A missing or malformed field stops binding this row without notice; the listener is
            // cleared first, so a recycled row never opens the item bound before.
            leaveViewHolder.itemView.setOnClickListener(null);
            try {
                if (item.has("leave_allocation")) {
                    JsonObject leaveType = item.get("leave_allocation").getAsJsonObject();
                    if (leaveType != null && leaveType.has("name")) {
                        // The title joins the leave allocation's name and the status, for example
                        // "Annual • approved".
                        title.setText(leaveType.get("name").getAsString() + " • " + item.get("status").getAsString());
                    }
                }

                if (item.has("total_days")) {
                    Date start = DateUtils.parseDate(item.get("date_start").getAsString(), "yyyy-MM-dd");
                    String text;
                    // More than one day shows a start-to-end range. One day or fewer shows only
                    // the start date, and date_end is not read.
                    if (item.get("total_days").getAsInt() > 1) {
                        Date end = DateUtils.parseDate(item.get("date_end").getAsString(), "yyyy-MM-dd");
                        text = DateUtils.formatLongDate(start, false) + " - " + DateUtils.formatLongDate(end, false);
                    }
                    else {
                        text = DateUtils.formatLongDate(start, false);
                    }
                    content.setText(text);
                }

                // A missing "status" throws here and stops the bind, so the row keeps the icon it
                // already had and gets no click listener.
                String status = item.get("status").getAsString();
                // Any other status shows the layout's own icon.
                int resId = R.drawable.ic_leave_pending;
                if ("pending".equalsIgnoreCase(status)) {
                    resId = R.drawable.ic_leave_pending;
                }
                else if ("canceled".equalsIgnoreCase(status)) {
                    resId = R.drawable.ic_leave_canceled;
                }
                else if ("rejected".equalsIgnoreCase(status)) {
                    resId = R.drawable.ic_leave_rejected;
                }
                else if ("approved".equalsIgnoreCase(status)) {
                    resId = R.drawable.ic_leave_approved;
                }
                else if ("in review".equalsIgnoreCase(status)) {
                    resId = R.drawable.ic_leave_pending;
                }
                if (resId != 0) {
                    icon.setImageResource(resId);
                }

                // The listener receives the same status string that chose the icon, along with the
                // whole item.
                leaveViewHolder.itemView.setOnClickListener(new LeaveDetailClickListener(leaveViewHolder, context, status, item));
            }
            catch (Exception ignored) {
            }
        }
    }

    public static class LeaveViewHolder extends RecyclerView.ViewHolder {
        public LeaveViewHolder(View itemView) {
            super(itemView);
        }
    }
}
