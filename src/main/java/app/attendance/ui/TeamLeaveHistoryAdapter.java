/*
 * Lists team leave history rows like the team leave list, adds a status badge, and opens the same
 * detail screen with the status included. An empty list still yields one item_empty row, and bind
 * skips it. Each bind clears the texts, then reads the leave name, user, status and period from
 * the item. The click listener is attached only after all reads succeed, so a row with a bad field
 * cannot be tapped.
 */
package app.attendance.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import app.attendance.DateUtils;
import app.util.AppUtilsKt;
import id.co.melleno.mone.R;

import java.util.Date;
import java.util.List;

public class TeamLeaveHistoryAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final List<JsonObject> items;

    public TeamLeaveHistoryAdapter(final Context context, final List<JsonObject> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource chosen by getItemViewType and is inflated directly.
        final View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new TeamLeaveHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final TeamLeaveHistoryViewHolder viewHolder = (TeamLeaveHistoryViewHolder) holder;

        // The placeholder row of an empty list ends here, keeping its inflated content.
        if (items.size() <= position) {
            return;
        }

        final JsonObject item = items.get(position);
        final TextView teamLeaveTextName = viewHolder.itemView.findViewById(R.id.content_leave_tim_riwayat_nama);
        final TextView teamLeaveTextDesignation = viewHolder.itemView.findViewById(R.id.content_leave_tim_riwayat_posisi);
        final TextView teamLeaveTextDate = viewHolder.itemView.findViewById(R.id.content_leave_tim_riwayat_tanggal);
        final TextView teamLeaveTextStatus = viewHolder.itemView.findViewById(R.id.content_leave_tim_riwayat_status);
        final CircleImageView teamLeaveImage = viewHolder.itemView.findViewById(R.id.content_leave_tim_riwayat_image);
        // Cleared first: a missing or mistyped field ends the bind at that point, and a recycled
        // row then keeps nothing of the item bound before.
        teamLeaveTextName.setText("");
        teamLeaveTextDesignation.setText("");
        teamLeaveTextDate.setText("");
        teamLeaveTextStatus.setText("");
        viewHolder.itemView.setOnClickListener(null);
        try {
            String leaveName = "";
            if (item.has("leave_allocation")) {
                final JsonObject leaveAllocation = item.get("leave_allocation").getAsJsonObject();
                if (leaveAllocation != null && leaveAllocation.has("name")) {
                    leaveName = leaveAllocation.get("name").getAsString();
                }
            }

            String fullName = "";
            String designationName = "";
            String avatar = "";
            if (item.has("attendance_user")) {
                final JsonObject attendanceUser = item.get("attendance_user").getAsJsonObject();
                if (attendanceUser != null && attendanceUser.has("full_name")) {
                    fullName = attendanceUser.get("full_name").getAsString();
                    designationName = attendanceUser.get("designation_name").getAsString();
                    teamLeaveTextName.setText(fullName);
                    teamLeaveTextDesignation.setText(designationName);
                    // The no-image drawable is set before the load, so a user with an empty avatar
                    // shows it.
                    teamLeaveImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_image2));
                    avatar = attendanceUser.get("avatar").getAsString();
                    if (!avatar.equals("")) {
                        final String imageUrl = AppUtilsKt.getCroppedImageUrl(avatar, 200, 200);
                        final RequestCreator request = Picasso.get().load(imageUrl);
                        request.resize(200, 200);
                        request.centerCrop(Gravity.CENTER);
                        request.placeholder(R.drawable.ic_no_image2);
                        request.error(R.drawable.ic_no_image2);
                        request.into(teamLeaveImage, null);
                    }
                }
            }

            String status = "";

            // Status is matched by substring. Text containing Disetujui shows the approved string
            // on a success badge, and text containing Ditolak shows the rejected string on a
            // danger badge. Anything else is shown as sent on a primary badge, and without a
            // status field the badge text stays empty.
            if (item.has("status")) {
                status = item.get("status").getAsString();
                Drawable statusDrawable;
                if (status.contains("Disetujui")) {
                    teamLeaveTextStatus.setText(R.string.approved);
                    statusDrawable = ContextCompat.getDrawable(context, R.drawable.badge_success);
                } else if (status.contains("Ditolak")) {
                    teamLeaveTextStatus.setText(R.string.rejected);
                    statusDrawable = ContextCompat.getDrawable(context, R.drawable.badge_danger);
                } else {
                    teamLeaveTextStatus.setText(status);
                    statusDrawable = ContextCompat.getDrawable(context, R.drawable.badge_primary);
                }
                teamLeaveTextStatus.setBackground(statusDrawable);
            }

            String period = "";
            // A total_days value above 1 gives a start - end range; otherwise only the start date
            // is shown. Both dates are parsed as yyyy-MM-dd, and date_end is read only for ranges.
            if (item.has("total_days")) {
                final Date dateStart = DateUtils.parseDate(item.get("date_start").getAsString(), "yyyy-MM-dd");
                if (item.get("total_days").getAsInt() > 1) {
                    final Date dateEnd = DateUtils.parseDate(item.get("date_end").getAsString(), "yyyy-MM-dd");
                    period = DateUtils.formatLongDate(dateStart, false) + " - " + DateUtils.formatLongDate(dateEnd, false);
                } else {
                    period = DateUtils.formatLongDate(dateStart, false);
                }
                teamLeaveTextDate.setText(period);
            }

            // Remaining and reason are passed as 0 and empty. The raw status, not the label shown
            // in the badge, goes to the detail screen.
            viewHolder.itemView.setOnClickListener(new TeamLeaveHistoryDetailClickListener(viewHolder, context, item, fullName, designationName, period, leaveName, 0, "", avatar, status));
        } catch (final Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        // An empty list reports one item so that the empty layout is shown.
        if (items.size() == 0) {
            return 1;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Layout ids double as view types, so onCreateViewHolder can inflate the type directly.
        if (items.size() > position) {
            return R.layout.content_leave_tim_riwayat;
        }
        return R.layout.item_empty;
    }

    public static class TeamLeaveHistoryViewHolder extends RecyclerView.ViewHolder {
        public TeamLeaveHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
