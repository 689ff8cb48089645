/*
 * Opens an event's htmlLink through a view intent, started from the context of the row that was
 * tapped.
 */
package app.attendance.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;

public class EventLinkClickListener implements View.OnClickListener {

    public final CalendarEventAdapter.CalendarEventViewHolder holder;
    public final JsonObject event;

    public EventLinkClickListener(final CalendarEventAdapter.CalendarEventViewHolder holder, final JsonObject event) {
        this.holder = holder;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        // A missing link, a non-string value or a failure to start the activity is caught here,
        // and the tap then does nothing.
        try {
            final String eventHtmlLink = event.get("htmlLink").getAsString();
            // Only non-empty values starting with http are opened; any other value is ignored.
            if (!TextUtils.isEmpty(eventHtmlLink)) {
                if (eventHtmlLink.startsWith("http")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(eventHtmlLink));
                    browserIntent.setData(Uri.parse(eventHtmlLink));
                    holder.itemView.getContext().startActivity(browserIntent);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
