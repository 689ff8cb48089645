/*
 * Shows attendance history in three tabs: everything from ten years back to next year, the current
 * week, and the current month. Each tab is an AttendanceHistoryFragment. Once its view exists, the
 * fragment reads its position and sort from arguments, computes a start and end date, and requests
 * page 0. loadAttendance sends a filter on the stored employee id and the date range, and its
 * callback appends each page to the list shared with an AttendanceAdapter. The scroll listener's
 * loadMore asks for the next page, while swipe-to-refresh and an activity result of 104 clear the
 * list and start again from page 0.
 */
package app.attendance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.co.melleno.mone.R;
import id.co.melleno.mone.api.model.AttendanceData;
import id.co.melleno.mone.api.model.UserProfile;

import app.attendance.EndlessScrollListener;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AttendanceApi;
import app.network.storage.DataStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Three fixed tabs, each backed by one AttendanceHistoryFragment built when the adapter is
 * created. getItem() always returns the same instance for a position.
 */
public class AttendanceHistoryPagerAdapter extends FragmentPagerAdapter {
    public static final String[] TAB_TITLES = new String[] {
            "Semua", "Minggu ini", "Bulan ini"
    };

    public String startDate;
    public String sortBy;

    /**
     * All three fragments are created with "desc", so every tab requests "-attendance_date".
     */
    public Fragment[] fragments = new Fragment[] {
            AttendanceHistoryFragment.newInstance(0, "desc"),
            AttendanceHistoryFragment.newInstance(1, "desc"),
            AttendanceHistoryFragment.newInstance(2, "desc")
    };
    public final FragmentManager fragmentManager;

    public AttendanceHistoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragmentManager = fm;
    }

    @Override

    public int getCount() {
        // Show 3 total pages.
        return TAB_TITLES.length;
    }

    @NonNull
    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_TITLES[position];
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }


    public static class AttendanceHistoryFragment extends Fragment {
        /**
         * This same list object is handed to the AttendanceAdapter, so it is only ever cleared or
         * appended to, never replaced.
         */
        public final List<AttendanceData> items = new ArrayList<>();
        public int tabPosition = 0;
        /**
         * Zero-based page index sent to the server; it is set back to 0 whenever the list is
         * cleared.
         */
        public int page = 0;
        /**
         * Bounds of the requested range in yyyy-MM-dd form, set in onViewCreated from tabPosition.
         * The filter makes the start inclusive and the end exclusive.
         */
        public String startDate = "";
        public String endDate = "";
        public DataStore prefs;
        public TokenManager apiClient;
        public UserProfile userProfile;

        public AttendanceAdapter adapter;
        public SwipeRefreshLayout refreshLayout;
        public String sortBy;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.i("HTTP_FRAGMENT", "onCreateView: " + sortBy);
            View view = inflater.inflate(R.layout.fragment_history, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.attendance_history_recycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            // The adapter gets the fragment's list by reference; the load callback changes that
            // list and then notifies this adapter.
            adapter = new AttendanceAdapter(getContext(), items);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // refreshLayout, apiClient and userProfile are set here, before onViewCreated runs,
            // and loadAttendance needs all of them.
            refreshLayout = view.findViewById(R.id.attendance_history_refresh);
            apiClient = new TokenManager(getContext());
            prefs = apiClient.prefs;
            this.userProfile = prefs.read("user_profile", UserProfile.class);
            // isLastPage is always false, so paging never stops on its own. isLoading reports the
            // refresh spinner, which loadAttendance turns on before each request and the callback
            // turns off.
            recyclerView.addOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean isLastPage() {
                    return false;
                }

                @Override
                public void loadMore() {
                    page++;
                    loadAttendance();
                }

                @Override
                public boolean isLoading() {
                    return refreshLayout.isRefreshing();
                }
            });
            return view;
        }

        /**
         * Builds the query from the current page, date range and sort, and sends it
         * asynchronously. Results are appended and never replace earlier pages, so callers that
         * want a fresh list clear items and set page to 0 first.
         */
        public void loadAttendance() {
            refreshLayout.setRefreshing(true);
            String sortStr = "";
            // Only an explicit asc sort, in any letter case, leaves the field name bare. Anything
            // else, including null or empty, prefixes "-" for descending order.
            if (!TextUtils.isEmpty(this.sortBy) && "asc".equalsIgnoreCase(this.sortBy)) sortStr = "";
            else sortStr = "-";

            Context appContext = getContext();
            HashMap<String, String> hashMap = new HashMap<>();
            // The filter is a JSON array: user id equal to the employee's id, and attendance_date
            // at least startDate and below endDate, joined by ["and"] entries.
            hashMap.put("filters",
                    new StringBuilder("[[\"attendance_user_id\",\"=\",\"").append(this.userProfile.getEmployee().getId()).append("\"]")
                            .append(",[\"and\"],[\"attendance_date\",\">=\",\"").append(startDate).append("\"]")
                            .append(",[\"and\"],[\"attendance_date\",\"<\",\"").append(endDate).append("\"]")
                            .append("]").toString());
            hashMap.put("page", page + "");
            hashMap.put("size", "10");
            hashMap.put("sort", sortStr + "attendance_date");
            AttendanceApi attendanceApi = apiClient.retrofit.create(AttendanceApi.class);
            Call<AttendanceData> call = attendanceApi.getClock(hashMap);
            call.enqueue(new ApiCallback<AttendanceData>() {

                @Override
                public void handleResult(Response<AttendanceData> response, Throwable t) {
                    // Stops the spinner first, whatever the outcome, which also makes isLoading
                    // report false for the scroll listener.
                    refreshLayout.setRefreshing(false);
                    // networkError and failed come from ApiCallback. appContext was captured when
                    // the request was sent, so the dialog is skipped only if the fragment had no
                    // context at that time.
                    if (networkError && appContext != null) {
                        apiClient.showErrorDialog();
                    } else if (!failed) {
                        if (response.body() != null) {
                            try {
                                // Any exception while appending, such as a body without items, is
                                // swallowed and leaves the list as it was.
                                items.addAll(response.body().getItems());
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }
                }
            });
        }

        public static AttendanceHistoryFragment newInstance(int index, String sort) {
            AttendanceHistoryFragment attendanceHistoryFragment = new AttendanceHistoryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", index);
            bundle.putString("sort_by", sort);
            attendanceHistoryFragment.setArguments(bundle);
            return attendanceHistoryFragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i("HTTP_FRAGMENT", "onCreate: " + sortBy);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only result code 104 triggers a full reload from page 0; other codes leave the list
            // as it is.
            if (resultCode == 104) {
                try {
                    page = 0;
                    items.clear();
                    adapter.notifyDataSetChanged();
                    loadAttendance();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (getArguments() != null) {
                Bundle bundle = getArguments();
                // Position and sort come from the arguments set by newInstance. Missing keys give
                // tab 0 and an empty sort, which loadAttendance treats as descending.
                this.tabPosition = bundle.getInt("position", 0);
                this.sortBy = bundle.getString("sort_by", "");
            }
            page = 0;
            items.clear();
            if (tabPosition == 0) {
                Calendar calendar = Calendar.getInstance();
                // For a current year Y this requests 1 January of Y-10 up to, but excluding, 1
                // January of Y+1.
                startDate = String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR) - 10, 1, 1);
                endDate = String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR) + 1, 1, 1);
                loadAttendance();
            } else if (tabPosition == 1) {
                Calendar startWeek = Calendar.getInstance();
                Calendar endWeek = Calendar.getInstance();
                // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday; Sunday is taken as 8, the
                // last day of the week. On a Wednesday (4), start moves back 2 days to Monday and
                // end moves ahead 5 days to the next Monday. The "<" filter excludes that Monday,
                // so Monday to Sunday is covered.
                int weekNow = startWeek.get(Calendar.DAY_OF_WEEK);
                if (weekNow == Calendar.SUNDAY) weekNow = 8;
                // On a Sunday, weekNow is 8, so the start moves back 6 days to Monday and the end
                // moves ahead 1 day to the next Monday.
                startWeek.add(Calendar.DATE, (weekNow * -1) + 2);
                endWeek.add(Calendar.DATE, (7 - weekNow) + 2);
                startDate = String.format(Locale.US, "%04d-%02d-%02d", startWeek.get(Calendar.YEAR),
                        startWeek.get(Calendar.MONTH) + 1, startWeek.get(Calendar.DATE));
                endDate = String.format(Locale.US, "%04d-%02d-%02d", endWeek.get(Calendar.YEAR),
                        endWeek.get(Calendar.MONTH) + 1, endWeek.get(Calendar.DATE));
                loadAttendance();
            } else if (tabPosition == 2) {
                Calendar calendar = Calendar.getInstance();
                int nowYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based, so 1 is added to give 1 to 12. In month 3 of year Y,
                // the range is Y-03-01 up to, but excluding, Y-04-01.
                int nowMonth = calendar.get(Calendar.MONTH) + 1;
                int endYear = nowYear;
                int endMonth = nowMonth + 1;

                // December rolls over to January of the next year
                if (endMonth > 12) {
                    endYear++;
                    endMonth = 1;
                }
                startDate = String.format(Locale.US, "%04d-%02d-%02d", nowYear, nowMonth, 1);
                endDate = String.format(Locale.US, "%04d-%02d-%02d", endYear, endMonth, 1);
                loadAttendance();
            }

            // Empties the list and notifies the adapter before reloading, so old rows disappear at
            // once and loading starts again from page 0.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    page = 0;
                    items.clear();
                    adapter.notifyDataSetChanged();
                    loadAttendance();
                }
            });
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            Log.v("historyKehadiran", "savedstate");
        }
    }
}
