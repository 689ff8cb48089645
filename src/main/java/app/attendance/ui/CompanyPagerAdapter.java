/*
 * Supplies a three-tab pager for one branch: company members, projects and products. The adapter
 * builds one CompanyPageFragment per tab up front. Each fragment reads its tab index and branch
 * from its arguments and wires a SwipeRefreshLayout, a RecyclerView and a loader Runnable. The
 * loader sends a request for a page of ten items; its callback appends the results to a list
 * shared with the row adapter, stores the server's last flag in endReached and advances page.
 * Pull-to-refresh resets paging to page 0, and the scroll listener calls the same loader for the
 * next page.
 */
package app.attendance.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.attendance.EndlessScrollListener;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.CmsApi;
import app.network.api.ProfileApi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import id.co.melleno.mone.R;
import id.co.melleno.mone.api.model.BranchLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Tabs are fixed. getCount, getPageTitle and getItem all index by the same position, so tabTitles
 * and fragments must keep the same length and order.
 */
public class CompanyPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexes 0, 1 and 2 line up with the positions passed to newInstance and with the switch in
     * onViewCreated.
     */
    public final String[] tabTitles = new String[]{
        "Profil",
        "Proyek",
        "Produk"
    };
    public final List<CompanyPageFragment> fragments = new ArrayList<>();

    /**
     * Holds one tab's content. page and endReached are the paging state shared by the loader, its
     * callback and the scroll listener. Each fragment shows one content type, so one pair of
     * fields is enough.
     */
    public static class CompanyPageFragment extends Fragment {
        /**
         * Zero-based index of the next page to request. The callbacks increment it only after a
         * response has parsed.
         */
        public int page = 0;
        /**
         * Set from the response's last field and returned by isLastPage to the scroll listener.
         */
        public boolean endReached = false;

        /**
         * Created in onViewCreated. Each setup method returns early while this is null, and its
         * retrofit instance builds the API interfaces.
         */
        public TokenManager apiClient;

        /**
         * The branch is stored as a Serializable argument, so the fragment can read it again when
         * the framework recreates it from its arguments.
         */
        public static CompanyPageFragment newInstance(int position, BranchLocation branch) {
            CompanyPageFragment fragment = new CompanyPageFragment();

            Bundle args = new Bundle();
            args.putSerializable("branch", branch);
            args.putInt("position", position);
            fragment.setArguments(args);

            return fragment;
        }

        //region Lifecycle

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflated with attachToParent false, because the fragment framework attaches the
            // returned view itself.
            return inflater.inflate(R.layout.company_pager, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            Bundle args = getArguments();
            Context context = getContext();

            // Without a context no TokenManager can be built, and every setup method requires
            // apiClient, so nothing loads.
            if (context == null) {
                Log.i("HTTP_COMPANY", "onViewCreated: skipped empty context");
                return;
            }

            apiClient = new TokenManager(context);
            // Paging state is reset each time the view is created, so a recreated view starts
            // again from page 0 with new lists.
            page = 0;
            endReached = false;

            try {
                if (args != null) {
                    int position = args.getInt("position", 0);
                    BranchLocation branch = (BranchLocation) args.getSerializable("branch");

                    // A missing branch leaves the page empty and logs nothing.
                    if (branch == null) {
                        return;
                    }

                    // Position 1 selects projects and 2 selects products. Any other value selects
                    // the profile, including the default 0 used when the key is absent.
                    switch (position) {
                        case 1:
                            setupProject(view, branch);
                            break;
                        case 2:
                            setupProduct(view, branch);
                            break;
                        default:
                            setupProfile(view, branch);
                            break;
                    }

                    return;
                }

                Log.i("HTTP_COMPANY", "onViewCreated: empty bundle");
            } catch (Exception ex) {
                // Exceptions thrown during setup, such as a failed cast of the branch argument,
                // are logged by message only and not rethrown.
                Log.i("HTTP_COMPANY", "onViewCreated: " + ex.getMessage());
            }
        }

        //endregion

        //region Data Loaders

        private class ProfileLoader implements Runnable {
            /**
             * This is the owning fragment; the loader reads its page field, and the callback
             * updates page and endReached.
             */
            private final CompanyPageFragment fragment;
            private final SwipeRefreshLayout layout;
            private final BranchLocation location;
            private final ProfileApi profileApi;
            private final List<JsonObject> items;
            private final CompanyTeamAdapter adapter;
            private final RecyclerView recycler;
            private final LinearLayoutManager linearManager;
            /**
             * Both managers are kept so the callback can switch between them on each response.
             */
            private final GridLayoutManager gridManager;

            ProfileLoader(CompanyPageFragment fragment, SwipeRefreshLayout layout, BranchLocation location, ProfileApi profileApi, List<JsonObject> items, RecyclerView recycler, LinearLayoutManager linearManager, GridLayoutManager gridManager, CompanyTeamAdapter adapter) {
                this.fragment = fragment;
                this.layout = layout;
                this.location = location;
                this.profileApi = profileApi;
                this.items = items;
                this.recycler = recycler;
                this.linearManager = linearManager;
                this.gridManager = gridManager;
                this.adapter = adapter;
            }

            @Override
            public void run() {
                // The spinner is turned on before the request. The scroll listener's isLoading
                // reports this state, so it stays true until the callback turns it off.
                if (!layout.isRefreshing()) {
                    layout.setRefreshing(true);
                }

                // Asks for ten members per page of the current page, sorted by
                // designation.stack_level, then join_date, then created_at. Results are filtered
                // to the branch's main_branch_id with expiration_date null.
                Map<String, String> opts = new HashMap<>();
                opts.put("size", "10");
                opts.put("page", fragment.page + "");
                opts.put("sort", "designation.stack_level,join_date,created_at");
                opts.put("filters", "[[\"main_branch_id\",\"" + location.getId() + "\"],[\"and\"],[\"expiration_date\",null]]");

                // enqueue runs the call asynchronously. The callback keeps this loader so it can
                // reach the shared list, views and fragment state.
                Call<JsonObject> request = profileApi.getMembers(opts);
                request.enqueue(new ProfileCallback(this));
            }

            private class ProfileCallback extends ApiCallback<JsonObject> {
                private final ProfileLoader loader;

                ProfileCallback(ProfileLoader loader) {
                    this.loader = loader;
                }

                @Override
                public void handleResult(Response<JsonObject> response, Throwable error) {
                    // The spinner is cleared before any check, so every outcome, errors included,
                    // ends the loading state and lets the next scroll load run.
                    loader.layout.setRefreshing(false);

                    // networkError and failed are flags inherited from ApiCallback. Only a network
                    // error shows the TokenManager error dialog; other failures return silently.
                    if (networkError) {
                        loader.fragment.apiClient.showErrorDialog();
                        return;
                    }

                    if (failed) {
                        return;
                    }

                    try {
                        JsonObject body = response.body();
                        if (body == null) {
                            return;
                        }

                        // A missing items key makes Gson's get return null, so the next call
                        // throws. The catch below swallows it and the list stays unchanged.
                        JsonArray items = body.get("items").getAsJsonArray();

                        if (items == null) {
                            return;
                        }

                        // Page 0 means the first load or a pull-to-refresh, so old rows are
                        // dropped only once new ones have arrived; later pages append. For
                        // example, page 0 returns ten members, the list holds ten and page becomes
                        // 1; the next scroll load fetches page 1 and the list grows to twenty.
                        if (loader.fragment.page == 0) {
                            loader.items.clear();
                        }

                        for (int i = 0; i < items.size(); i++) {
                            loader.items.add(items.get(i).getAsJsonObject());
                        }

                        // An empty first page uses the linear layout, otherwise the grid
                        if (loader.fragment.page == 0 && loader.items.size() == 0) {
                            loader.recycler.setLayoutManager(loader.linearManager);
                        } else {
                            loader.recycler.setLayoutManager(loader.gridManager);
                        }
                        loader.adapter.notifyDataSetChanged();
                        // A body without last throws here, after the rows were added and notified,
                        // which leaves page and endReached as they were.
                        loader.fragment.endReached = body.get("last").getAsBoolean();
                        loader.fragment.page++;
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        private class ProjectLoader implements Runnable {
            /**
             * Plays the same roles as in ProfileLoader. The project list keeps the single linear
             * layout manager set in setupProject.
             */
            private final CompanyPageFragment fragment;
            private final SwipeRefreshLayout layout;
            private final BranchLocation location;
            private final CmsApi cmsApi;
            private final List<JsonObject> items;
            private final CompanyProjectAdapter adapter;

            ProjectLoader(CompanyPageFragment fragment, SwipeRefreshLayout layout, BranchLocation location, CmsApi cmsApi, List<JsonObject> items, CompanyProjectAdapter adapter) {
                this.fragment = fragment;
                this.layout = layout;
                this.location = location;
                this.cmsApi = cmsApi;
                this.items = items;
                this.adapter = adapter;
            }

            @Override
            public void run() {
                if (!layout.isRefreshing()) {
                    layout.setRefreshing(true);
                }

                // Asks for ten projects per page, sorted by created_at with a leading minus. Only
                // the id, updated_at, title, summary and url fields are requested, with a category
                // filter equal to the branch id.
                Map<String, String> options = new HashMap<>();
                options.put("size", "10");
                options.put("page", fragment.page + "");
                options.put("sort", "-created_at");
                options.put("fields", "id,updated_at,title,summary,url");
                options.put("filters", String.format("[\"category\",\"%s\"]", location.getId()));

                // CMS content is fetched by kind; ProductLoader sends the same options with the
                // kind "products".
                Call<JsonObject> request = cmsApi.getCmsByKind("projects", options);
                request.enqueue(new ProjectCallback(this));
            }

            private class ProjectCallback extends ApiCallback<JsonObject> {
                private final ProjectLoader loader;

                ProjectCallback(ProjectLoader loader) {
                    this.loader = loader;
                }

                @Override
                public void handleResult(Response<JsonObject> response, Throwable error) {
                    // As in the profile callback, the spinner is cleared first, so isLoading turns
                    // false whatever the result.
                    loader.layout.setRefreshing(false);

                    if (networkError) {
                        loader.fragment.apiClient.showErrorDialog();
                        return;
                    }

                    if (failed) {
                        return;
                    }

                    try {
                        JsonObject body = response.body();
                        if(body == null) return;

                        JsonArray items = body.get("items").getAsJsonArray();

                        if (items == null) {
                            return;
                        }

                        // Page 0 replaces the list and later pages append to it, as in the profile
                        // callback.
                        if(loader.fragment.page == 0) {
                            loader.items.clear();
                        }
                        for (int i = 0; i < items.size(); i++) {
                            loader.items.add(items.get(i).getAsJsonObject());
                        }

                        loader.adapter.notifyDataSetChanged();
                        // endReached and page change only when the body parses all the way through
                        // last. This callback never changes the layout manager.
                        loader.fragment.endReached = body.get("last").getAsBoolean();
                        loader.fragment.page++;
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        private class ProductLoader implements Runnable {
            private final CompanyPageFragment fragment;
            private final SwipeRefreshLayout layout;
            private final BranchLocation location;
            private final CmsApi cmsApi;
            private final List<JsonObject> items;
            private final CompanyProductAdapter adapter;

            ProductLoader(CompanyPageFragment fragment, SwipeRefreshLayout layout, BranchLocation location, CmsApi cmsApi, List<JsonObject> items, CompanyProductAdapter adapter) {
                this.fragment = fragment;
                this.layout = layout;
                this.location = location;
                this.cmsApi = cmsApi;
                this.items = items;
                this.adapter = adapter;
            }

            @Override
            public void run() {
                if (!layout.isRefreshing()) {
                    layout.setRefreshing(true);
                }

                // These options match ProjectLoader's: ten per page, the created_at sort with a
                // leading minus, the same five fields and a category filter set to the branch id.
                Map<String, String> options = new HashMap<>();
                options.put("size", "10");
                options.put("page", fragment.page + "");
                options.put("sort", "-created_at");
                options.put("fields", "id,updated_at,title,summary,url");
                options.put("filters", String.format("[\"category\",\"%s\"]", location.getId()));

                Call<JsonObject> request = cmsApi.getCmsByKind("products", options);
                request.enqueue(new ProductCallback(this));
            }

            private class ProductCallback extends ApiCallback<JsonObject> {
                private final ProductLoader loader;

                ProductCallback(ProductLoader loader) {
                    this.loader = loader;
                }

                @Override
                public void handleResult(Response<JsonObject> response, Throwable error) {
                    // Cleared first, as in the other callbacks, so a failed or empty response
                    // still ends the loading state.
                    loader.layout.setRefreshing(false);

                    if (networkError) {
                        loader.fragment.apiClient.showErrorDialog();
                        return;
                    }

                    if (failed) {
                        return;
                    }

                    try {
                        JsonObject body = response.body();
                        if(body == null) return;

                        JsonArray items = body.get("items").getAsJsonArray();

                        if (items == null) {
                            return;
                        }

                        // Page 0 replaces the list shared with CompanyProductAdapter. If nothing
                        // came back, its getItemCount then reports one empty row.
                        if(loader.fragment.page == 0) {
                            loader.items.clear();
                        }
                        for (int i = 0; i < items.size(); i++) {
                            loader.items.add(items.get(i).getAsJsonObject());
                        }

                        loader.adapter.notifyDataSetChanged();
                        loader.fragment.endReached = body.get("last").getAsBoolean();
                        loader.fragment.page++;
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        //endregion

        //region Content Loaders

        public void setupProfile(View fragmentView, BranchLocation branch) {
            // Profile tab: the member list, adapter and both layout managers are created here.
            // They are handed to one ProfileLoader, which serves the first load, refresh and
            // scrolling.
            Context context = getContext();

            // apiClient is null when onViewCreated returned early, so this check keeps the API
            // from being built without a client.
            if (context == null || apiClient == null) {
                return;
            }

            RecyclerView recycler = fragmentView.findViewById(R.id.company_page_recycler);
            // The adapter and the loader share this same list instance: the loader fills it and
            // the adapter reads it.
            List<JsonObject> items = new ArrayList<>();
            CompanyTeamAdapter adapter = new CompanyTeamAdapter(context, items);

            SwipeRefreshLayout layout = fragmentView.findViewById(R.id.company_page_refresh);
            ProfileApi profileApi = apiClient.retrofit.create(ProfileApi.class);
            // The grid shows two members per row. The callback switches to it once the first page
            // has rows.
            GridLayoutManager gridManager = new GridLayoutManager(context, 2);
            LinearLayoutManager linearManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recycler.setLayoutManager(linearManager);
            recycler.setAdapter(adapter);

            Runnable refresher = new ProfileLoader(this, layout, branch, profileApi, items, recycler, linearManager, gridManager, adapter);

            // Unlike the project and product tabs, refresh here keeps the old rows on screen. The
            // page 0 callback clears them once the new response arrives.
            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    page = 0;
                    endReached = false;
                    refresher.run();
                }
            });

            // loadMore reruns the loader. isLastPage and isLoading hand the listener endReached
            // and the spinner state.
            recycler.addOnScrollListener(new EndlessScrollListener() {
                @Override
                public void loadMore() {
                    refresher.run();
                }

                @Override
                public boolean isLastPage() {
                    return endReached;
                }

                @Override
                public boolean isLoading() {
                    return layout.isRefreshing();
                }
            });

            refresher.run();
        }

        public void setupProject(View fragmentView, BranchLocation branch) {
            // Project tab: a vertical linear list fed by a ProjectLoader. Unlike the profile tab,
            // its layout manager never changes.
            Context context = getContext();

            if (context == null || apiClient == null) {
                Log.i("HTTP_COMPANY", "setupSecond: skipped");
                return;
            }

            List<JsonObject> items = new ArrayList<>();

            SwipeRefreshLayout layout = fragmentView.findViewById(R.id.company_page_refresh);
            RecyclerView recycler = fragmentView.findViewById(R.id.company_page_recycler);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            CompanyProjectAdapter adapter = new CompanyProjectAdapter(context, items);
            CmsApi cmsApi = apiClient.retrofit.create(CmsApi.class);
            manager.setOrientation(RecyclerView.VERTICAL);
            recycler.setLayoutManager(manager);
            recycler.setAdapter(adapter);

            Runnable refresher = new ProjectLoader(this, layout, branch, cmsApi, items, adapter);

            // Refresh empties the list and redraws at once, then reloads from page 0. endReached
            // is reset so scroll loading can run again.
            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    page = 0;
                    endReached = false;
                    refresher.run();
                }
            });

            // Same paging hooks as the profile tab: the spinner state serves as the loading flag,
            // and endReached as the last-page flag.
            recycler.addOnScrollListener(new EndlessScrollListener() {
                @Override
                public void loadMore() {
                    refresher.run();
                }

                @Override
                public boolean isLastPage() {
                    return endReached;
                }

                @Override
                public boolean isLoading() {
                    return layout.isRefreshing();
                }
            });

            refresher.run();
        }

        public void setupProduct(View fragmentView, BranchLocation branch) {
            // Product tab, built like the project tab but with a ProductLoader and
            // CompanyProductAdapter.
            Context context = getContext();

            if (context == null || apiClient == null) {
                return;
            }

            List<JsonObject> items = new ArrayList<>();

            SwipeRefreshLayout layout = fragmentView.findViewById(R.id.company_page_refresh);
            RecyclerView recycler = fragmentView.findViewById(R.id.company_page_recycler);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            CompanyProductAdapter adapter = new CompanyProductAdapter(context, items);
            CmsApi cmsApi = apiClient.retrofit.create(CmsApi.class);
            manager.setOrientation(RecyclerView.VERTICAL);
            recycler.setLayoutManager(manager);
            recycler.setAdapter(adapter);

            Runnable refresher = new ProductLoader(this, layout, branch, cmsApi, items, adapter);

            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Clearing before the request makes CompanyProductAdapter show a single
                    // item_empty row until the new page arrives.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    page = 0;
                    endReached = false;
                    refresher.run();
                }
            });

            recycler.addOnScrollListener(new EndlessScrollListener() {
                @Override
                public void loadMore() {
                    refresher.run();
                }

                @Override
                public boolean isLastPage() {
                    return endReached;
                }

                @Override
                public boolean isLoading() {
                    return layout.isRefreshing();
                }
            });

            refresher.run();
        }

        //endregion
    }

    /**
     * Passes BEHAVIOR_SET_USER_VISIBLE_HINT, under which FragmentPagerAdapter reports tab
     * visibility through setUserVisibleHint.
     */
    public CompanyPagerAdapter(Context context, FragmentManager fragmentManager, BranchLocation branchLocation) {
        // All three fragments are built eagerly, each with the same branch.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);

        // Each list index equals its tab position, because getItem returns fragments.get(position)
        // directly.
        fragments.clear();
        fragments.add(CompanyPageFragment.newInstance(0, branchLocation));
        fragments.add(CompanyPageFragment.newInstance(1, branchLocation));
        fragments.add(CompanyPageFragment.newInstance(2, branchLocation));
    }

    @Override
    public int getCount() {
        // The count follows tabTitles, so a title with no matching fragment would make getItem
        // fail at that position.
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance. FragmentPagerAdapter calls this only when it holds no
        // fragment under the tag built from getItemId.
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
