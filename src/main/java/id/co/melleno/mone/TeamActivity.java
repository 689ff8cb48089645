/*
 * Shows a paged list of company branches and, once a keyword is submitted in the search bar,
 * switches to a paged grid of team members matching that keyword. loadData is the one method that
 * fetches: it reads the search text to pick the branch or member endpoint and sends size and page
 * queries. Its callbacks append to branches or teamMembers, advance page and store lastPage.
 * Pull-to-refresh, the endless scroll listener, the search action and the close button all lead
 * into loadData. The refresh spinner doubles as the in-flight flag that the scroll listener checks
 * before asking for more.
 */
package id.co.melleno.mone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppUtilsKt;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.BranchLocation;

import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AttendanceApi;
import app.network.api.ProfileApi;
import app.attendance.ui.CompanyAdapter;
import app.attendance.ui.CompanyTeamAdapter;
import app.attendance.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("SetJavaScriptEnabled")
public class TeamActivity extends AppCompatActivity {
    /**
     * Supplies the Retrofit instance that both service interfaces are created from, and shows the
     * network error dialog.
     */
    public TokenManager apiClient;
    public AttendanceApi companyService;
    public ProfileApi teamService;

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Branch adapter, put back when search closes; each submitted search instead installs a new
     * CompanyTeamAdapter over teamMembers.
     */
    public CompanyAdapter branchAdapter;
    /**
     * Two layout managers are kept so the recycler can swap between the list and the grid without
     * rebuilding them; gridLayout's span count is changed at runtime by loadData and its member
     * callback.
     */
    public GridLayoutManager gridLayout;
    public LinearLayoutManager linearLayout;

    public View searchContainer;
    public View searchCloseButton;
    public EditText searchInput;

    /**
     * Filled in place by the callbacks and cleared by a forced load; after each change,
     * notifyDataSetChanged goes to whatever adapter the recycler currently holds.
     */
    public final List<BranchLocation> branches = new ArrayList<>();
    public final List<JsonObject> teamMembers = new ArrayList<>();

    /**
     * Zero-based page index sent with each request and raised by one per accepted reply; lastPage
     * blocks further loads until a forced load or refresh resets it.
     */
    public int page = 0;
    public boolean lastPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        apiClient = new TokenManager(this);
        companyService = apiClient.retrofit.create(AttendanceApi.class);
        teamService = apiClient.retrofit.create(ProfileApi.class);

        // The toolbar's navigation button just closes this screen.
        AppUtilsKt.setupToolbar(this,R.id.toolbar_team,"Meet the team", false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridLayout = new GridLayoutManager(this, 2);
        linearLayout = new LinearLayoutManager(this);

        // Initialize views.
        refreshLayout = findViewById(R.id.company_refresh);
        recyclerView = findViewById(R.id.company_recycler);

        branchAdapter = new CompanyAdapter(this, branches);
        recyclerView.setAdapter(branchAdapter);
        recyclerView.setLayoutManager(linearLayout);

        searchInput = findViewById(R.id.company_search_input);
        searchContainer = findViewById(R.id.company_search);
        searchCloseButton = findViewById(R.id.company_search_close);

        // The text is cleared first so that the forced loadData sees an empty keyword and fetches
        // branches again into the restored list layout.
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
                searchContainer.setVisibility(View.GONE);
                AppUtilsKt.hideKeyboardFromView(searchInput);

                recyclerView.setLayoutManager(linearLayout);
                recyclerView.setAdapter(branchAdapter);
                loadData(true);
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Both the search and done IME actions start a search; returning false leaves the
                // action unconsumed, so the editor's default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE)
                {
                    recyclerView.setLayoutManager(gridLayout);
                    // A forced load resets page, lastPage and both lists before the first member
                    // page is requested.
                    recyclerView.setAdapter(new CompanyTeamAdapter(TeamActivity.this,teamMembers));
                    loadData(true);

                    //set focus back to edittext
                    Handler handler = new Handler(getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchInput.requestFocus();
                        }
                    }, 300); //delay in ms
                }
                return false;
            }
        });

        // Setup refresh listener which triggers update
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset but the lists are not cleared here; the page 0 branch of each
                // callback clears its list only when the reply arrives, so the old rows stay
                // visible until then.
                page = 0;
                lastPage = false;
                loadData(false);
            }
        });

        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean isLoading() {
                // loadData turns the spinner on before every request and both callbacks turn it
                // off first, so this blocks overlapping page requests while one is pending.
                return refreshLayout.isRefreshing();
            }

            @Override
            public boolean isLastPage() {
                return lastPage;
            }

            @Override
            public void loadMore() {
                loadData(false);
            }
        });

        // The search field starts empty, so the first load fetches branches.
        loadData(false);
    }

    /**
     * With force true, page, lastPage and both lists are reset first. Without force, a call after
     * the last page returns at once. For example, once a reply reports last=true, further scroll
     * triggers do nothing until a forced load or a refresh.
     */
    public void loadData(boolean force) {
        if(force) {
            page = 0;
            branches.clear();
            teamMembers.clear();
            lastPage = false;
        }

        if(lastPage) return;

        refreshLayout.setRefreshing(true);

        HashMap<String,String> queries = new HashMap<String, String>();
        queries.put("size", "10");
        queries.put("page", ""+page);

        // Read at call time to choose the endpoint; the member callback keeps this value to
        // compare with the current text when its reply arrives.
        String keyword = searchInput.getText().toString();

        Call call;
        ApiCallback callback;

        if(!TextUtils.isEmpty(keyword)) {
            // Before any member has loaded, the grid shows one column; the reply sets two columns,
            // or switches to the linear layout if page 0 came back empty.
            if(teamMembers.size() == 0) {
                gridLayout.setSpanCount(1);
            }
            // Each run of characters other than letters, digits and spaces becomes one space
            // before the keyword is spliced into the JSON filter text, so no quote or bracket
            // reaches it. For example, a"b] becomes "a b ".
            String safeKeyword = keyword.replaceAll("[^0-9A-Za-z ]+"," ");
            queries.put("sort", "designation.stack_level,join_date,created_at");
            // Matches only members whose expiration_date is null and whose name, main branch name,
            // designation, department or main branch address is like the keyword, ordered by
            // designation stack level, then join date, then creation time.
            queries.put("filters",
                    "[[\"expiration_date\",null],[\"and\"],[[\"name\",\"like\",\""+safeKeyword+"\"],[\"or\"],[\"main_branch.name\",\"like\",\""+safeKeyword+"\"],[\"or\"],[\"designation.name\",\"like\",\""+safeKeyword+"\"],[\"or\"],[\"department.name\",\"like\",\""+safeKeyword+"\"],[\"or\"],[\"main_branch.address\",\"like\",\""+safeKeyword+"\"]]]");

            call = teamService.getMembers(queries);
            callback = new ApiCallback<JsonObject>() {
                @Override
                public void handleResult(Response<JsonObject> response,
                                         Throwable error) {
                    refreshLayout.setRefreshing(false);
                    // A reply for a search since closed or changed leaves the list alone.
                    if (!keyword.equals(searchInput.getText().toString())) return;

                    if (networkError) {
                        apiClient.showErrorDialog();
                        return;
                    }

                    if (failed) return;
                    try {
                        JsonObject result = response.body();
                        if (result != null) {
                            JsonArray data = result.get("items").getAsJsonArray();
                            if (data != null) {
                                // A reply for page 0 replaces the list instead of appending, which
                                // covers the pull-to-refresh case where the list was not cleared
                                // beforehand.
                                if(page == 0) {
                                    teamMembers.clear();
                                }
                                for (int i = 0; i < data.size(); i++) {
                                    JsonObject member = data.get(i).getAsJsonObject();
                                    teamMembers.add(member);
                                }

                                if(page == 0 && teamMembers.size() == 0) {
                                    recyclerView.setLayoutManager(linearLayout);
                                }
                                else {
                                    gridLayout.setSpanCount(2);
                                    recyclerView.setLayoutManager(gridLayout);
                                }

                                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                                if(adapter != null)
                                    adapter.notifyDataSetChanged();
                                // Unlike the branch callback, page advances even when the items
                                // array is empty; lastPage comes from the reply's "last" flag.
                                lastPage = result.get("last").getAsBoolean();
                                page++;
                            }
                        }

                    } catch (Exception c) {
                    }
                }
            };
        }
        else {
            // Branch mode lists only entries with is_company set to true, sorted by name.
            queries.put("sort", "name");
            queries.put("filters",
                    "[\"is_company\",\"=\",true]");

            call = companyService.getBranches(queries);
            callback = new ApiCallback<BranchLocation>() {
                @Override
                public void handleResult(Response<BranchLocation> response,
                                         Throwable error) {
                    refreshLayout.setRefreshing(false);

                    if (networkError) {
                        apiClient.showErrorDialog();
                        return;
                    }

                    if (failed) return;
                    BranchLocation result = response.body();
                    if (result != null) {
                        List<BranchLocation> locations = result.getItems();
                        // A reply with missing or empty items leaves page, lastPage and the list
                        // unchanged, so scrolling can request the same page again.
                        if (locations != null &&
                                locations.size() > 0) {
                            if(page == 0) {
                                branches.clear();
                            }
                            page++;
                            branches.addAll(locations);

                            RecyclerView.Adapter adapter = recyclerView.getAdapter();

                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                            lastPage = result.isLast();
                        }
                    }
                }
            };
        }

        // Call and ApiCallback are raw types because the two endpoints return different body
        // types; the request runs asynchronously and the chosen callback handles the reply.
        call.enqueue(callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so any menu item reveals the search bar; focus and the soft
        // keyboard follow after 500 ms, and a failure to show the keyboard is ignored.
        searchContainer.setVisibility(View.VISIBLE);
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                try {
                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                }
                catch (Exception x) {}
            }
        }, 500);

        return super.onOptionsItemSelected(item);
    }
}
