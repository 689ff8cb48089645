/*
 * Handles a tap on a calendar day cell. Tapping an unselected cell sets the selected flag of every
 * day so that only the tapped one is true. It then copies the cell's events into the hosting
 * page's list, shows that list under a date title, and refreshes both adapters. Tapping a selected
 * cell hides the events panel and unselects the view.
 */
package app.attendance.ui;

import android.view.View;

import com.google.gson.JsonObject;

import java.util.List;

import app.attendance.DateUtils;

public class CalendarItemClickListener implements View.OnClickListener {

    public final CalendarAdapter.CalendarViewHolder holder;
    public final CalendarAdapter adapter;
    /**
     * Position from the bind that created this listener; the days list may have shrunk since.
     */
    public final int position;

    public CalendarItemClickListener(final CalendarAdapter.CalendarViewHolder holder, final CalendarAdapter adapter, final int position) {
        this.holder = holder;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        if (!view.isSelected()) {
            int i;
            final int clickPosition = this.position;
            boolean isSelected;
            // Events taken from the holder as last bound. Null means the day had no entry in
            // eventsByDate.
            final List<JsonObject> selectedEvents = this.holder.events;
            // Returns early if the list shrank after this cell was bound, before any flag is
            // changed.
            if (clickPosition >= adapter.days.size()) return;
            for (i = 0; i < adapter.days.size(); i++) {
                isSelected = i == clickPosition;
                adapter.days.get(i).addProperty("selected", isSelected);
                if (isSelected && adapter.listener != null) {
                    final JsonObject selectedDay = adapter.days.get(i);
                    // Show the events of the selected day in the page that hosts this calendar
                    final CalendarPagerAdapter.CalendarFragment page =
                            ((CalendarPagerAdapter.DaySelectionListener) adapter.listener).fragment;
                    // The panel is emptied and hidden first. It reappears only when the day has an
                    // events list, which may be an empty one when its key exists with no entries.
                    page.selectedItems.clear();
                    page.selectedWrapper.setVisibility(View.GONE);
                    if (selectedEvents != null) {
                        page.selectedWrapper.setVisibility(View.VISIBLE);
                        page.selectedItems.addAll(selectedEvents);
                    }
                    try {
                        // The title reads date, month name and year: date 7 and month 2 give 7, a
                        // space, monthNames[2], a space and the year. The month counts from 0, as
                        // in the adapter, and a bad field skips the title, leaving the previous
                        // one.
                        final StringBuilder dateText = new StringBuilder().append(selectedDay.get("date").getAsInt())
                                .append(" ").append(DateUtils.monthNames[selectedDay.get("month").getAsInt()]).append(" ")
                                .append(selectedDay.get("year").getAsInt());
                        page.selectedTitle.setText(dateText);
                    } catch (Exception ignored) {
                    }
                    page.selectedAdapter.notifyDataSetChanged();
                }
            }
            // Rebinds every cell so the new selected flags reach the views.
            adapter.notifyDataSetChanged();
        } else {
            if (adapter.listener != null) {
                ((CalendarPagerAdapter.DaySelectionListener) adapter.listener).fragment.selectedWrapper.setVisibility(View.GONE);
            }
            // Only the view is unselected here; the day's selected flag in days is left as it is.
            view.setSelected(false);
        }
    }
}
