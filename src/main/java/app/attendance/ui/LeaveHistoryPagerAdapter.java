/*
 * Lists leave claims in a pager with one fragment per leave allocation. Each fragment carries a
 * title and a JSON "data" argument holding the allocation's id and name. Inside a
 * LeaveHistoryFragment, a TabLayout of status tabs picks a status filter, and each tab selection,
 * pull-to-refresh or activity result of 1 reloads from page 0. loadLeaves sends the employee,
 * allocation and status filter to LeaveApi.getClaims and appends the returned JSON items to the
 * list shared with a LeaveAdapter. The scroll listener's loadMore fetches further pages, and the
 * response's "last" flag feeds isLastPage.
 */
package app.attendance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import id.co.melleno.mone.R;
import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UserProfile;

import app.attendance.EndlessScrollListener;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.LeaveApi;
import app.network.storage.DataStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Pager over a caller-supplied fragment list. The list is kept by reference, so getCount() and getItem()
 * reflect later changes to it.
 */
public class LeaveHistoryPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments = new ArrayList<>();

    public LeaveHistoryPagerAdapter(Activity activity, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public CharSequence getPageTitle(int position) {
        Bundle bundle = fragments.get(position).getArguments();
        String fallback = "Cuti " + position;
        // Falls back to "Cuti " plus the position, such as "Cuti 2", when the fragment has no
        // arguments or no title.
        return bundle != null ? bundle.getString("title", fallback) : fallback;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public static class LeaveHistoryFragment extends Fragment implements TabLayout.OnTabSelectedListener {
        /**
         * Raw JSON claim objects, shared by reference with the LeaveAdapter. A load of page 0
         * clears the list and later pages append to it.
         */
        public final List<JsonObject> items = new ArrayList<>();
        public String title = "";
        public TabLayout tabLayout;
        public int page = 0;
        /**
         * Overwritten from the "last" field of each parsed response and reported through
         * isLastPage; moving page back to 0 does not reset it.
         */
        public boolean lastPage = false;

        /**
         * Either null, which adds no status clause, or a JSON array of status strings set by
         * onTabSelected.
         */
        public String statusFilter;
        public TokenManager apiClient;
        public LeaveApi leaveApi;
        public UserProfile userProfile;

        /**
         * The labels double as keys in the switch in onTabSelected, so a changed label needs its
         * matching case changed too.
         */
        public final String[] statusTabs = new String[] {"Semua", "Diajukan", "Disetujui", "Ditolak", "Dibatalkan"};
        public LeaveAdapter adapter;
        public SwipeRefreshLayout refreshLayout;
        public DataStore prefs;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.leave_history_fragment, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            // The adapter, spinner, API client, profile and leaveApi are all set before any tab is
            // added, because adding the first tab already starts a load.
            this.adapter = new LeaveAdapter(getContext(), this.items);
            this.refreshLayout = view.findViewById(R.id.leave_history_fragment_refresh);
            this.apiClient = new TokenManager(getContext());
            this.prefs = this.apiClient.prefs;
            this.userProfile = prefs.read("user_profile", UserProfile.class);
            this.leaveApi = apiClient.retrofit.create(LeaveApi.class);
            RecyclerView recyclerView = view.findViewById(R.id.leave_history_fragment_recycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    page = 0;
                    loadLeaves();
                }
            });

            Bundle bundle = getArguments();
            if (bundle != null) {
                bundle.getInt("index", 0);
                // The title is read before the tabs are built because it decides which tabs
                // appear.
                title = bundle.getString("title", "");
            }

            this.tabLayout = view.findViewById(R.id.leave_history_fragment_tab);
            // The listener is added before the tabs. TabLayout selects the first added tab by
            // itself, which calls onTabSelected and starts the first load; the later selectTab on
            // that same tab only reaches onTabReselected, which does nothing.
            this.tabLayout.addOnTabSelectedListener(this);
            this.tabLayout.removeAllTabs();
            int index = -1;
            for (String tabTitle : statusTabs) {
                index++;
                // "cuti bersama" only gets the "Semua" and "Ditolak" tabs
                if ("cuti bersama".equalsIgnoreCase(title)) {
                    if (index != 0 && index != 3) {
                        continue;
                    }
                }
                TabLayout.Tab tab = this.tabLayout.newTab();
                tab.setText(tabTitle);
                this.tabLayout.addTab(tab);
            }
            this.tabLayout.selectTab(tabLayout.getTabAt(0));
            recyclerView.addOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean isLastPage() {
                    return lastPage;
                }

                @Override
                public boolean isLoading() {
                    return refreshLayout.isRefreshing();
                }

                @Override
                public void loadMore() {
                    // The next page is appended to items. Refresh, reload and a new tab reset page to 0.
                    page++;
                    loadLeaves();
                }
            });
        }

        /**
         * Only stops the refresh spinner when there is no stored profile or employee.
         */
        public void loadLeaves() {
            // The allocation JSON is parsed from the arguments again on each call. If it is absent
            // or not valid JSON, leaveId keeps its initial value.
            if (this.userProfile != null && this.userProfile.getEmployee() != null) {
                JsonObject jsonObject = null;
                Bundle bundle = getArguments();
                if (bundle != null) {
                    try {
                        jsonObject = new Gson().fromJson(bundle.getString("data"), JsonObject.class);
                    } catch (Exception e) { }
                }
                refreshLayout.setRefreshing(true);
                // Page 0 empties the list before the request, but the adapter is notified only
                // when the response arrives.
                if (this.page == 0) this.items.clear();
                String leaveId = "";
                String leaveName = "";
                if (jsonObject != null) {
                    try {
                        leaveId = jsonObject.get("id").getAsString();
                        leaveName = jsonObject.get("name").getAsString();
                    } catch (Exception e) { }
                }

                String statusQuery = "";
                // With the Disetujui tab, for example, this appends
                // ,["AND"],["status","in",["Disetujui oleh HC","Disetujui oleh
                // atasan","APPROVED"]] to the filter.
                if (!TextUtils.isEmpty(statusFilter))
                    statusQuery = ",[\"AND\"],[\"status\",\"in\"," + statusFilter + "]";

                // For a current year Y the cut-off is Y-12-31.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                String endOfYear = year + "-12-31";
                EmployeeData employee = this.userProfile.getEmployee();
                HashMap<String, String> query = new HashMap<>();
                // Matches the employee and this allocation id. It then keeps claims whose
                // allocation name is not like "cuti bersama", or is like it with date_start on or
                // before the cut-off, and adds the optional status clause at the end.
                query.put("filters",
                        new StringBuilder("[[\"attendance_user_id\",\"")
                                .append(employee.getId()).append("\"]")
                                .append(",[\"AND\"]")
                                .append(",[\"leave_allocation.id\",\"=\",\"").append(leaveId).append("\"]")
                                .append(",[\"AND\"],[[\"leave_allocation.name\",\"not like\",\"cuti bersama\"]")
                                .append(",[\"OR\"],[[\"leave_allocation.name\",\"like\",\"cuti bersama\"],[\"AND\"],[\"date_start\",\"<=\",\"").append(endOfYear).append("\"]]")
                                .append("]")
                                .append(statusQuery).append("]")
                                .toString());
                // Newest start date first, with ties broken by newest creation time.
                query.put("sort", "-date_start,-created_at");
                query.put("page", page + "");

                this.leaveApi.getClaims(query).enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void handleResult(Response<JsonObject> response, Throwable t) {
                        // The spinner stops and the adapter is notified whatever the outcome, so a
                        // cleared page 0 shows as empty even when the call fails.
                        refreshLayout.setRefreshing(false);
                        if (networkError) {
                            apiClient.showErrorDialog();
                        } else if (!failed) {
                            try {
                                JsonObject json = response.body();
                                if (json != null) {
                                    // Each element of "items" is appended as a JsonObject. A
                                    // missing or malformed field throws, the rest is skipped, and
                                    // objects already added stay in the list.
                                    JsonArray array = json.get("items").getAsJsonArray();
                                    for (int i = 0; i < array.size(); i++) {
                                        items.add(array.get(i).getAsJsonObject());
                                    }
                                    lastPage = json.get("last").getAsBoolean();
                                }
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Result code 1 reloads from page 0 with the current status filter.
            if (resultCode == 1) {
                page = 0;
                loadLeaves();
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Each selection clears the filter and page first, so "Semua", or any label without a
            // case, sends no status clause.
            this.statusFilter = null;
            this.page = 0;
            switch (String.valueOf(tab.getText())) {
                case "Diajukan":
                    this.statusFilter = "[\"Diajukan\",\"PENDING\"]";
                    break;
                case "Disetujui":
                    this.statusFilter = "[\"Disetujui oleh HC\",\"Disetujui oleh atasan\",\"APPROVED\"]";
                    break;
                case "Ditolak":
                    this.statusFilter = "[\"Ditolak oleh HC\",\"Ditolak oleh atasan\",\"REJECTED\"]";
                    break;
                case "Dibatalkan":
                    this.statusFilter = "[\"CANCELED\",\"Dibatalkan\"]";
                    break;
            }
            this.loadLeaves();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) { }

        @Override
        public void onTabReselected(TabLayout.Tab tab) { }
    }


}
