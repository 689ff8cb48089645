/*
 * Lists calendar event objects, each row showing the event summary and its creator's display name,
 * and opens the event's link through EventLinkClickListener on tap. Placeholder text is written
 * first and each field is read in its own try. A missing or mistyped field therefore leaves its
 * placeholder or hides the description instead of failing the bind.
 */
package app.attendance.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import id.co.melleno.mone.R;

import java.util.List;

public class CalendarEventAdapter extends RecyclerView.Adapter {

    /**
     * Held as given by the constructor, so the owner's edits to this list show here after a notify
     * call.
     */
    public final List<JsonObject> events;

    public CalendarEventAdapter(final List<JsonObject> list) {
        this.events = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_calendar_event, parent, false);
        return new CalendarEventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final CalendarEventViewHolder viewHolder = (CalendarEventViewHolder) holder;
        final JsonObject item = events.get(position);
        final TextView nameView = viewHolder.itemView.findViewById(R.id.calendar_event_name);
        final TextView descriptionView = viewHolder.itemView.findViewById(R.id.calendar_event_description);
        nameView.setText("Unknown event");
        descriptionView.setText("...");
        // Visibility is reset because an earlier bind of this row may have hidden the description.
        descriptionView.setVisibility(View.VISIBLE);
        try {
            nameView.setText(item.get("summary").getAsString());
        } catch (Exception ignored) {
        }
        try {
            // An absent creator, an absent displayName or a non-string value throws and hides the
            // description. An empty name is set and then hidden.
            final JsonObject creator = item.get("creator").getAsJsonObject();
            final String creatorName = creator.get("displayName").getAsString();
            descriptionView.setText(creatorName);
            if (TextUtils.isEmpty(creatorName)) {
                descriptionView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            descriptionView.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(new EventLinkClickListener(viewHolder, item));
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type equals the position, so a row holder is never shared between positions.
        return position;
    }

    public static class CalendarEventViewHolder extends RecyclerView.ViewHolder {

        public CalendarEventViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
