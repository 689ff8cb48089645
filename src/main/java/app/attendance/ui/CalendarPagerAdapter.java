/*
 * Pages through three months of calendar, one fragment each: position 0 is the previous month, 1
 * the current month and 2 the next. The adapter builds the fragments once in its constructor and
 * returns them by index. Each CalendarFragment rebuilds its calendarDays list in populateCalendar
 * once its view exists. That list holds seven header cells, the previous month's trailing days,
 * every day of the shown month, and filler up to 49 cells. The list goes to a CalendarAdapter in a
 * seven-column grid, and a DaySelectionListener links the grid to a hidden selected-day panel.
 */
package app.attendance.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.gson.JsonObject;

import id.co.melleno.mone.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarPagerAdapter extends FragmentStateAdapter {

    /**
     * Built once, so each page index always maps to the same fragment instance.
     */
    public final Fragment[] fragments;

    public CalendarPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);

        fragments = new Fragment[] {
                CalendarFragment.newInstance(0),
                CalendarFragment.newInstance(1),
                CalendarFragment.newInstance(2)
        };
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the prebuilt instance rather than a new fragment, so position must be 0 to 2.
        return fragments[position];
    }

    @Override
    public int getItemCount() {
        // Must equal fragments.length; a larger count would make createFragment index past the
        // array.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, giving the three pages fixed identities 0 to 2.
        return position;
    }

    /**
     * Holds the fragment whose grid it serves; populateCalendar installs one on the calendar
     * adapter.
     */
    public static class DaySelectionListener implements CalendarAdapter.CalendarListener {
        public final CalendarFragment fragment;

        public DaySelectionListener(CalendarFragment fragment) {
            this.fragment = fragment;
        }
    }

    public static class CalendarFragment extends Fragment {

        public CalendarAdapter calendarAdapter;
        /**
         * Grid cells in display order, each a JsonObject with date, month, year and type; cleared
         * and refilled in place by populateCalendar.
         */
        public final List<JsonObject> calendarDays = new ArrayList<>();

        /**
         * Panel for a chosen day's events; populateCalendar hides it and binds it to selectedItems
         * through selectedAdapter.
         */
        public View selectedWrapper;
        public TextView selectedTitle;
        public RecyclerView selectedRecycler;
        public CalendarEventAdapter selectedAdapter;
        public final List<JsonObject> selectedItems = new ArrayList<>();

        public static CalendarFragment newInstance(int position) {
            CalendarFragment fragment = new CalendarFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @NonNull
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.calendar_layout, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Runs after onCreateView has returned, so getView inside populateCalendar gives the
            // inflated layout.
            populateCalendar();
        }

        /**
         * Returns early and changes nothing when context, arguments or view are missing, so a call
         * before the view exists does nothing.
         */
        public void populateCalendar() {
            Bundle args = getArguments();
            View view = getView();

            Context context = getContext();
            if (context == null) {
                return;
            }

            if (args == null || view == null) {
                return;
            }

            // Defaults to 1, the current month, when the argument is absent.
            int position = args.getInt("position", 1);

            Calendar selectedDateStart = Calendar.getInstance();
            selectedDateStart.set(Calendar.DATE, 1);
            // First day of the shown month: today moved to day 1, then shifted by position - 1
            // months.
            selectedDateStart.add(Calendar.MONTH, position - 1);

            Calendar selectedDateEnd = Calendar.getInstance();
            selectedDateEnd.set(Calendar.DATE, 1);
            selectedDateEnd.add(Calendar.MONTH, position);
            // Last day of the shown month: day 1 of the following month minus one day; for a
            // 28-day February this gives 28, later read as maxDate.
            selectedDateEnd.add(Calendar.DATE, -1);

            int fullYear = selectedDateStart.get(Calendar.YEAR);
            int fullMonth = selectedDateStart.get(Calendar.MONTH);

            Calendar dateIteratorStart = Calendar.getInstance();
            dateIteratorStart.set(fullYear, fullMonth, 1, 0, 0, 0);
            // Last day of the previous month, which numbers the leading cells.
            dateIteratorStart.add(Calendar.DATE, -1);

            calendarDays.clear();

            // Calendar.SUNDAY is 1, so DAY_OF_WEEK - 1 is the number of cells before day 1 in a
            // Sunday-first week.
            int currentDayStart = selectedDateStart.get(Calendar.DAY_OF_WEEK);

            if (currentDayStart != Calendar.SUNDAY) {
                int i = 0;
                int date = dateIteratorStart.get(Calendar.DAY_OF_MONTH);
                int year = dateIteratorStart.get(Calendar.YEAR);
                int month = dateIteratorStart.get(Calendar.MONTH);

                // Counting down while inserting at index 0 leaves the cells ascending: a month
                // starting on Wednesday (4) after a 31-day month inserts 31, 30, 29, which then
                // read 29, 30, 31.
                while (i < (currentDayStart - 1)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("date", date - i);
                    item.addProperty("year", year);
                    item.addProperty("month", month);
                    item.addProperty("type", "content_disabled");

                    calendarDays.add(0, item);

                    i++;
                }
            }

            // Add caption first
            for (int i = 7; i >= 1; i--) {
                // Also inserted at index 0 while counting down, so header dates 0 to 6 end up in
                // front of the leading days; here date is a weekday index, not a day of the month.
                JsonObject item = new JsonObject();
                item.addProperty("type", "header");
                item.addProperty("date", i - 1);
                item.addProperty("year", fullYear);
                item.addProperty("month", fullMonth);

                calendarDays.add(0, item);
            }

            int maxDate = selectedDateEnd.get(Calendar.DATE);

            for (int i = 1; i <= maxDate; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("date", i);
                item.addProperty("month", fullMonth);
                item.addProperty("year", fullYear);
                item.addProperty("type", "content");

                calendarDays.add(item);
            }

            int calendarCount = calendarDays.size();
            // At most 7 + 6 + 31 = 44 cells exist here, so filler always runs and the grid always
            // totals 49; for example, 7 headers, 3 leading days and 30 days make 40, so 9 filler
            // cells numbered 1 to 9 follow.
            if (calendarCount < 49) {
                int addon = 49 - calendarCount;
                for (int i = 1; i <= addon; i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("date", i);
                    item.addProperty("month", fullMonth);
                    item.addProperty("year", fullYear);
                    item.addProperty("type", "content_disabled");

                    calendarDays.add(item);
                }
            }

            RecyclerView recyclerView = view.findViewById(R.id.calendar_recycler);
            // Seven columns, so the headers and each week fill one row.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 7);

            recyclerView.setLayoutManager(layoutManager);
            // A new adapter over the same calendarDays list is built on every call.
            recyclerView.setAdapter(calendarAdapter = new CalendarAdapter(calendarDays));

            calendarAdapter.notifyDataSetChanged();

            // Selected item setups
            selectedWrapper = view.findViewById(R.id.calendar_selected_wrapper);
            selectedWrapper.setVisibility(View.GONE);

            selectedTitle = view.findViewById(R.id.calendar_selected_title);
            selectedRecycler = view.findViewById(R.id.calendar_selected_recycler);

            selectedAdapter = new CalendarEventAdapter(selectedItems);
            selectedRecycler.setAdapter(selectedAdapter);

            LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(context);
            selectedLayoutManager.setOrientation(RecyclerView.VERTICAL);
            selectedRecycler.setLayoutManager(selectedLayoutManager);

            // Set last, after every selected-day field above has been assigned.
            calendarAdapter.listener = new DaySelectionListener(this);
        }

    }
}
