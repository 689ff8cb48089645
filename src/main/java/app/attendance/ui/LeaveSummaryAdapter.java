/*
 * Shows one card per leave summary object, with its name, a remaining-days line and a colour, and
 * opens the leave history for that row on tap. Each field is read in its own try over placeholder
 * text, so a bad field only leaves its own view unfilled.
 */
package app.attendance.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import id.co.melleno.mone.R;

import java.util.List;

public class LeaveSummaryAdapter extends RecyclerView.Adapter {

    public final List<JsonObject> items;
    /**
     * Used both to resolve card colours and to start the history screen for a result.
     */
    public final Activity activity;

    public LeaveSummaryAdapter(final Activity activity, final List<JsonObject> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_leave_summary, parent, false);
        return new LeaveSummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final LeaveSummaryViewHolder viewHolder = (LeaveSummaryViewHolder) holder;
        final JsonObject item = items.get(position);
        final TextView nameView = viewHolder.itemView.findViewById(R.id.leave_summary_title);
        final TextView descView = viewHolder.itemView.findViewById(R.id.leave_summary_desc);
        final CardView card = viewHolder.itemView.findViewById(R.id.leave_summary_color);
        nameView.setText("...");
        descView.setText("...");
        try {
            nameView.setText(item.get("name").getAsString());
        } catch (Exception ignored) {}
        try {
            // A remaining value of 5 gives "Tersedia 5 hari". A non-number or a missing field
            // keeps the "..." placeholder.
            descView.setText("Tersedia " + item.get("remaining").getAsInt() + " hari");
        } catch (Exception ignored) {}
        try {
            // The color field holds a colour resource id, not a colour value, and is resolved
            // through the activity. An unknown id throws, and the exception is ignored.
            card.setCardBackgroundColor(ContextCompat.getColor(activity, item.get("color").getAsInt()));
        } catch (Exception ignored) {}
        // The bound position becomes the index extra of the history screen.
        viewHolder.itemView.setOnClickListener(new LeaveHistoryClickListener(viewHolder, activity, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so holders are not shared between rows.
        return position;
    }

    public static class LeaveSummaryViewHolder extends RecyclerView.ViewHolder {
        public LeaveSummaryViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
