/*
 * Builds the leave history tabs from the response. The loading dialog closes first, and a network
 * error shows the error dialog. Otherwise the "items" array replaces the page list with one
 * LeaveHistoryFragment per item, each given its index, its "name" as title and the whole item as
 * JSON. The screen then switches between the empty view and the pager.
 */
package app;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import id.co.melleno.mone.LeaveHistoryActivity;

import app.network.ApiCallback;
import app.attendance.ui.LeaveHistoryPagerAdapter.LeaveHistoryFragment;

import retrofit2.Response;

public class LeaveHistoryCallback extends ApiCallback<JsonObject> {

    public final LeaveHistoryActivity activity;

    public LeaveHistoryCallback(final LeaveHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(final Response<JsonObject> response, Throwable t) {
        activity.loadingDialog.dismiss();
        if (networkError) {
            activity.apiClient.showErrorDialog();
            return;
        }

        if (!failed) {
            try {
                JsonObject body = response.body();

                if (body != null) {
                    // A missing "items" key or a non-array value throws, and the catch below drops
                    // the whole update, leaving the pages as they were.
                    JsonArray data = body.get("items").getAsJsonArray();
                    if (data != null) {
                        // Cleared before refilling, so a repeated response does not append
                        // duplicate tabs.
                        activity.pages.clear();
                        for (int i=0; i<data.size(); i++) {
                            JsonObject item = data.get(i).getAsJsonObject();
                            String title = item.get("name").getAsString();

                            Fragment fragment = new LeaveHistoryFragment();
                            final Bundle args = new Bundle();
                            args.putInt("index", i);
                            args.putString("title", title);
                            // Each fragment gets its own serialised string of the item.
                            args.putString("data", new Gson().toJson(item));
                            fragment.setArguments(args);
                            activity.pages.add(fragment);
                        }

                        activity.pagerAdapter.notifyDataSetChanged();

                        if (data.size() < 1) {
                            activity.emptyView.setVisibility(View.VISIBLE);
                            activity.viewPager.setVisibility(View.GONE);
                        } else {
                            activity.emptyView.setVisibility(View.GONE);
                            activity.viewPager.setVisibility(View.VISIBLE);
                            // Tabs are made visible only for two or more pages; with one page the
                            // tab layout's visibility is left as it was.
                            if (data.size() > 1) {
                                activity.tabLayout.setVisibility(View.VISIBLE);

                                // Selects initialTab only when it is non-zero and the layout
                                // already has more tabs than that index, so an initialTab of 2
                                // needs at least 3 tabs.
                                if (activity.initialTab != 0 && activity.tabLayout.getTabCount() > activity.initialTab) {
                                    activity.tabLayout.selectTab(activity.tabLayout.getTabAt(activity.initialTab));
                                }
                                // More than three tabs scroll; up to three share the width in
                                // fixed mode.
                                if (data.size() > 3) {
                                    activity.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                                } else {
                                    activity.tabLayout.setTabMode(TabLayout.MODE_FIXED);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) { }
        }
    }
}
