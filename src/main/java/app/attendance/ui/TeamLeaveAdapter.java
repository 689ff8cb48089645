/*
 * Lists team members' leave requests, each row showing name, designation, avatar and leave period,
 * and opens a detail screen on tap. View types are layout ids: positions inside items use
 * content_leave_tim. An empty list still reports one row of type item_empty, which bind leaves as
 * inflated. Bind reads the nested leave_allocation and attendance_user objects, formats the period
 * through DateUtils, and passes the collected strings to LeaveTimDetailClickListener. That
 * listener is attached only after every read has succeeded.
 */
package app.attendance.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class TeamLeaveAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final List<JsonObject> items;

    public TeamLeaveAdapter(final Context context, final List<JsonObject> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource chosen by getItemViewType and is inflated directly.
        final View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new TeamLeaveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final TeamLeaveViewHolder viewHolder = (TeamLeaveViewHolder) holder;

        // The placeholder row of an empty list ends here, keeping its inflated content.
        if (items.size() <= position) {
            return;
        }

        final JsonObject item = items.get(position);
        final TextView teamLeaveTextName = viewHolder.itemView.findViewById(R.id.content_leave_tim_nama);
        final TextView teamLeaveTextDesignation = viewHolder.itemView.findViewById(R.id.content_leave_tim_posisi);
        final TextView teamLeaveTextDate = viewHolder.itemView.findViewById(R.id.content_leave_tim_tanggal);
        final CircleImageView teamLeaveImage = viewHolder.itemView.findViewById(R.id.content_leave_tim_image);
        // Cleared first: a missing or mistyped field ends the bind at that point, and a recycled
        // row then keeps nothing of the item bound before.
        teamLeaveTextName.setText("");
        teamLeaveTextDesignation.setText("");
        teamLeaveTextDate.setText("");
        // Stops any avatar load still pending for this view, so it cannot replace the new row's
        // image.
        Picasso.get().cancelRequest(teamLeaveImage);
        teamLeaveImage.setImageResource(R.drawable.ic_person);
        viewHolder.itemView.setOnClickListener(null);
        try {
            String leaveName = "";
            // The leave name is only passed on to the detail screen; the row does not show it.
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
                // Once full_name exists, designation_name and avatar are read without their own
                // has checks.
                if (attendanceUser != null && attendanceUser.has("full_name")) {
                    fullName = attendanceUser.get("full_name").getAsString();
                    designationName = attendanceUser.get("designation_name").getAsString();
                    avatar = attendanceUser.get("avatar").getAsString();
                    teamLeaveTextName.setText(fullName);
                    teamLeaveTextDesignation.setText(designationName);
                    // An empty avatar keeps the ic_person image set above.
                    if (!avatar.equals("")) {
                        // Requests a 200 by 200 crop, resizes to the same size locally, and shows
                        // ic_no_image2 while loading and on failure.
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

            String reason = "";
            if (item.has("reason")) {
                reason = item.get("reason").getAsString();
            }

            int remaining = 0;
            if (item.has("remaining")) {
                remaining = item.get("remaining").getAsInt();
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

            viewHolder.itemView.setOnClickListener(new LeaveTimDetailClickListener(viewHolder, context, item, fullName, designationName, period, leaveName, remaining, reason, avatar));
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
        if (items.size() > position) {
            return R.layout.content_leave_tim;
        }
        return R.layout.item_empty;
    }

    public static class TeamLeaveViewHolder extends RecyclerView.ViewHolder {
        public TeamLeaveViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
