/*
 * Lays out a month grid for a RecyclerView from a list of Gson day objects, each carrying type,
 * date, month and year and an optional selected flag. The holder draws three kinds of cell. Header
 * cells show a weekday name and cannot be tapped, and content_disabled cells show a greyed day
 * number. Other cells show the number, gold when it is today, plus up to three dots for events
 * found in eventsByDate under a yyyy-MM-dd key. Each non-header cell gets a
 * CalendarItemClickListener, which rewrites the selected flags in days and hands the cell's events
 * to the hosting page.
 */
package app.attendance.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import app.attendance.DateUtils;
import id.co.melleno.mone.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarAdapter extends RecyclerView.Adapter {

    public interface CalendarListener {

    }

    /**
     * Day objects in grid order. The click listener writes a selected property into these same
     * objects, so the list is state shared between the adapter and the listener.
     */
    public final List<JsonObject> days;
    /**
     * When set, this must be a CalendarPagerAdapter.DaySelectionListener, because the click
     * listener casts it to reach the page fragment. While it is null, taps still change the
     * selection but no events are shown.
     */
    public CalendarListener listener;

    /**
     * Events keyed by a yyyy-MM-dd string with the month counted from 1. The map is read at bind
     * time, so changes appear only after the affected cells are rebound.
     */
    public final Map<String, List<JsonObject>> eventsByDate = new HashMap<>();

    public CalendarAdapter(final List<JsonObject> list) {
        this.days = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_calendar, parent, false);
        return new CalendarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final CalendarViewHolder viewHolder = (CalendarViewHolder) holder;
        final JsonObject day = days.get(position);
        viewHolder.bindData(day, eventsByDate, this, position);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ids and view types both equal the position, so a holder is only reused for the same grid
     * slot.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class CalendarViewHolder extends RecyclerView.ViewHolder {

        /**
         * Events of the day last bound into this holder, or null when that day had no key in
         * eventsByDate. CalendarItemClickListener reads this when the cell is tapped.
         */
        public List<JsonObject> events;

        public CalendarViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bindData(final JsonObject day, final Map<String, List<JsonObject>> eventsByDate,
                             final CalendarAdapter adapter, final int position) {
            final String type = day.get("type").getAsString();
            final TextView textView = itemView.findViewById(R.id.calendar_item_text);
            final TextView dotsView = itemView.findViewById(R.id.calendar_item_dots);
            final int dayDate = day.get("date").getAsInt();
            final int dayMonth = day.get("month").getAsInt();
            final int dayYear = day.get("year").getAsInt();
            // A missing selected flag counts as not selected.
            final boolean dayIsSelected = day.has("selected") && day.get("selected") != null && day.get("selected").getAsBoolean();

            String text;
            // Resets every state the header and disabled branches change, so a rebound cell starts
            // clean, with no events left from the day it showed before.
            events = null;
            dotsView.setText("");
            itemView.setEnabled(true);
            itemView.setClickable(true);
            itemView.setFocusable(true);

            itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.calendar_item_selector));
            textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));

            // Calendar.MONTH counts from 0, so the today check below expects dayMonth to count
            // from 0 as well; that is why the key adds 1 to it.
            final Calendar calendar = Calendar.getInstance();
            final int todayDate = calendar.get(Calendar.DATE);
            final int todayMonth = calendar.get(Calendar.MONTH);
            final int todayYear = calendar.get(Calendar.YEAR);

            if ("header".equals(type)) {
                // For header cells the "date" field holds the weekday index
                text = DateUtils.dayNames[dayDate];
                itemView.setBackground(null);
                itemView.setEnabled(false);
                itemView.setClickable(false);
                itemView.setFocusable(false);
                itemView.setSelected(false);
                textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.gold));
            } else {
                itemView.setSelected(dayIsSelected);
                // The listener captures this holder and the bound position, and it is replaced on
                // every non-header bind, so it refers to the day currently shown.
                itemView.setOnClickListener(new CalendarItemClickListener(this, adapter, position));
                text = dayDate + "";
                if ("content_disabled".equals(type)) {
                    itemView.setEnabled(false);
                    itemView.setClickable(false);
                    itemView.setFocusable(false);
                    textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.dark_text2));
                } else {
                    // Today is only marked on enabled cells, so a disabled day matching today
                    // keeps the grey colour.
                    if (dayDate == todayDate && dayMonth == todayMonth && dayYear == todayYear) {
                        textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.gold));
                    }
                    // Days with a year of zero or less get no key and therefore no dots.
                    if (dayYear > 0) {
                        // Builds the eventsByDate key with month and day zero-padded. For example,
                        // year Y with dayMonth 2 and dayDate 7 gives Y-03-07.
                        final String key = new StringBuilder(dayYear + "").append("-").append(dayMonth + 1 < 10 ? "0" : "").append((dayMonth + 1)).append("-").append(dayDate < 10 ? "0" : "").append(dayDate).toString();
                        if (eventsByDate != null && eventsByDate.containsKey(key)) {
                            events = eventsByDate.get(key);
                            if (events != null && events.size() > 0) {
                                int dots = events.size();
                                // At most three dots are drawn, so a day with five events shows
                                // three bullets.
                                if (dots > 3) {
                                    dots = 3;
                                }
                                final StringBuilder dotsBuilder = new StringBuilder();
                                for (int i = 0; i < dots; i++) {
                                    dotsBuilder.append("\u2022");
                                }
                                dotsView.setText(dotsBuilder);
                            }
                        }
                    }
                }
            }
            textView.setText(text);
        }
    }
}
