/*
 * Lists CMS entries of one of three kinds, chosen by the "type" intent extra, with category tabs,
 * a title search, pull-to-refresh and endless scrolling. onCreate builds the tabs from the kind's
 * pipe-separated filter list and wires every trigger to loadData. loadData turns the selected tab
 * and keyword into a JSON filter list and asks for one page of 10 items. Its callback writes into
 * the shared items list that NewsAdapter displays. The page counter, the refresh indicator and the
 * skipTabCallback flag together decide which replies are kept, when the next page may load and
 * whether a tab change reloads.
 */
package id.co.melleno.mone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.attendance.ui.NewsAdapter;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.CmsApi;
import app.attendance.EndlessScrollListener;
import app.util.AppUtilsKt;

import retrofit2.Response;

public class NewsActivity extends AppCompatActivity {

    /**
     * The same list instance is handed to NewsAdapter. It is only ever cleared or appended in
     * place and then followed by notifyDataSetChanged, so the adapter always sees current data.
     */
    public final List<JsonObject> items = new ArrayList<JsonObject>();


    public RecyclerView recyclerView;
    public NewsAdapter adapter;
    public TabLayout tabLayout;

    public CmsApi newsApi;
    public TokenManager apiClient;

    public View searchContainer;

    public SwipeRefreshLayout refreshLayout;
    public View searchCloseButton;
    public EditText searchInput;
    /**
     * Zero-based page index sent as the "page" query value. A reset sets it to 0, loadMore raises
     * it, and a failed later page lowers it again.
     */
    public int page = 0;

    /**
     * Index into typeTitles, typeApiNames and tabFilterNames. All three have three entries in the
     * same order, so index 1 means title "Edukasi", API kind "educations" and the "Semua|Training
     * info|…" tabs.
     */
    public int type = defaultType;

    /**
     * While true, the next onTabSelected is swallowed without loading. loadData resets it to
     * false, so after the first load every tab change reloads from page 0.
     */
    public boolean skipTabCallback = false;
    /**
     * Read from the layout before its tabs are removed. It is selected again only if that index
     * still exists among the new tabs.
     */
    public int selectedTab = 0;

    public static final int defaultType = 0;

    public final String[] typeTitles = {"Berita", "Edukasi", "Bantuan"};
    public final String[] typeApiNames = {"news", "educations", "help"};
    public String category = "news";

    /**
     * Each string becomes one kind's tabs once split on "|". The leading "Semua" tab adds no
     * category filter in loadData.
     */
    public final List<String> tabFilterNames = Arrays.asList(
            "Semua|Activity|General|Announcement|Vacancy",
            "Semua|Training info|Motivasi|Training",
            "Semua|Contacts|Guide"
    );


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);
        this.apiClient = new TokenManager(this);


        this.newsApi = apiClient.retrofit.create(CmsApi.class);

        final Bundle extras = getIntent().getExtras();

        if (extras == null) {
            finish();
            return;
        }

        // A missing extra gives defaultType, and any value of 3 or more also falls back to it, so
        // the arrays below are indexed within their length for those inputs.
        this.type = extras.getInt("type", defaultType);
        if(type >= this.typeTitles.length) {
            type = defaultType;
        }
        this.category = this.typeApiNames[type];

        AppUtilsKt.setupToolbar(this, R.id.toolbar_news, this.typeTitles[type],false).setNavigationOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }
        );

        this.searchInput = findViewById(R.id.news_search_input);
        this.searchContainer = findViewById(R.id.news_search);
        this.searchCloseButton = findViewById(R.id.news_search_close);
        this.searchCloseButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsActivity.this.searchInput.setText("");
                    NewsActivity.this.searchContainer.setVisibility(View.GONE);

                    AppUtilsKt.hideKeyboardFromView(searchInput);

                    loadData(true);
                }
            }
        );

        this.refreshLayout = findViewById(R.id.news_refresh);
        this.recyclerView = findViewById(R.id.news_recycler);
        this.adapter = new NewsAdapter(items);
        this.recyclerView.setAdapter(this.adapter);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(llm);

        this.tabLayout = findViewById(R.id.news_tab);
        this.selectedTab = tabLayout.getSelectedTabPosition();

        this.tabLayout.removeAllTabs();

        // TextUtils.split takes a regular expression, so the pipe must be escaped. For example,
        // "Semua|Contacts|Guide" gives three tabs.
        String[] tabs = TextUtils.split(this.tabFilterNames.get(this.type),"\\|");

        for (String tab : tabs) {
            TabLayout.Tab tabItem = this.tabLayout.newTab();
            // The tab shows the translated label, so loadData has to map that text back to the
            // English category before filtering.
            tabItem.setText(AppUtilsKt.translateCategory(tab));
            this.tabLayout.addTab(tabItem);
        }

        if(this.tabLayout.getTabCount() > 0) {

            this.tabLayout.setVisibility(View.VISIBLE);

            if(this.tabLayout.getTabCount()-1 >= this.selectedTab) {
                this.tabLayout.selectTab(tabLayout.getTabAt(this.selectedTab));
            }
        }

        // Set only after the tabs are built and selected above. Those selections therefore never
        // reach the listener, which is added next.
        this.skipTabCallback = true;
        this.tabLayout.addOnTabSelectedListener(
            new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if(NewsActivity.this.skipTabCallback) {
                        NewsActivity.this.skipTabCallback = false;
                        return;
                    }
                    loadData(true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            }
        );

        loadData(false);

        this.searchInput.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Reloads on any key-down event or on the IME search action. loadData hides
                    // the keyboard, so focus is put back on the field after 300 ms. Returning
                    // false lets the editor run its default handling as well.
                    if ((event != null && (event.getAction() == KeyEvent.ACTION_DOWN)) || (actionId == EditorInfo.IME_ACTION_SEARCH) ) {
                        loadData(true);
                        new Handler(NewsActivity.this.getMainLooper()).postDelayed(
                            new Runnable(){
                                @Override
                                public void run(){
                                    //this will be executed once the timer is over
                                    searchInput.requestFocus();
                                }
                            },300
                        );
                    }
                    return false;
                }
            }
        );

        refreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    NewsActivity.this.loadData(true);
                }
            }
        );

        recyclerView.addOnScrollListener(
            new EndlessScrollListener() {
                @Override
                public boolean isLoading() {
                    // The refresh indicator doubles as the loading flag. loadData turns it on and
                    // the callback turns it off, so no further page is asked for while one is
                    // pending.
                    return refreshLayout.isRefreshing();
                }

                @Override
                public void loadMore() {
                    // The page advances before the request; a failed request rolls it back.
                    // isLastPage is always false, so scrolling keeps requesting pages.
                    NewsActivity.this.page++;
                    loadData(false);
                }

                @Override
                public boolean isLastPage() {
                    return false;
                }
            }
        );
    }

    /**
     * With reset true, the page and the list are cleared first and page 0 is fetched. With false,
     * the current page is fetched and its items are appended. The initial load passes false while
     * page is still 0, and the callback clears page-0 results anyway.
     */
    public final void loadData(final boolean reset) {
        if (reset) {
            this.page = 0;
            this.items.clear();
            this.adapter.notifyDataSetChanged();
        }

        // Clearing the flag here means any tab selection after a load, whatever started that load,
        // triggers a reload.
        this.skipTabCallback = false;

        this.refreshLayout.setRefreshing(true);

        AppUtilsKt.hideKeyboardFromView(this.searchInput);

        final String keyword = this.searchInput.getText().toString();

        // Maps the translated tab label back to the API category by case-insensitive comparison,
        // for example "Pengumuman" to "Announcement". A label with no match, such as "Training
        // info", is sent as shown, and with no tabs the name stays empty.
        String tabName = "";
        if(this.tabLayout.getTabCount() > 0) {
            TabLayout.Tab selectedTab = this.tabLayout.getTabAt(this.tabLayout.getSelectedTabPosition());
            if(selectedTab != null && selectedTab.getText() != null) {

                tabName = selectedTab.getText().toString();

                if(tabName.toLowerCase().equals("Aktivitas".toLowerCase())) {
                    tabName = "Activity";
                } else if(tabName.toLowerCase().equals("General".toLowerCase())) {
                    tabName = "General";
                } else if(tabName.toLowerCase().equals("Pengumuman".toLowerCase())) {
                    tabName = "Announcement";
                } else if(tabName.toLowerCase().equals("Lowongan".toLowerCase())) {
                    tabName = "Vacancy";
                } else if(tabName.toLowerCase().equals("Kontak".toLowerCase())) {
                    tabName = "Contacts";
                } else if(tabName.toLowerCase().equals("Bantuan".toLowerCase())) {
                    tabName = "Guide";
                }
            }
        }

        final String filterTabName = tabName;

        List<String[]> filters = new ArrayList<>();
        // Each filter is a string array, and the entries are joined by a ["and"] element. "%3D" is
        // the percent-encoded "=". With the keyword "gaji baru", the list becomes
        // [["published","%3D","true"],["and"],["title","like","gaji+baru"]], because URLEncoder
        // turns spaces into "+".
        filters.add(new String[]{"published", "%3D","true"});

        // An empty search field adds no title filter. If encoding throws, the keyword filter is
        // silently left out and the load still goes ahead.
        if(!TextUtils.isEmpty(keyword)) {
            try {
                final String encodedKeyword = URLEncoder.encode(keyword, "utf-8");
                filters.add(new String[]{"and"});
                filters.add(new String[]{"title", "like",encodedKeyword});
            }catch (Exception exc) {
            }
        }

        Log.i("HTTP_CATEGORY", "loadData: "+filterTabName );
        // The "Semua" tab, in any letter case, and an empty name both mean no category filter.
        if(!TextUtils.isEmpty(filterTabName) && !"semua".equalsIgnoreCase(filterTabName)) {
            try {

                final String encodedFilterTabName = URLEncoder.encode(filterTabName, "utf-8");
                filters.add(new String[]{"and"});
                filters.add(new String[]{"category", "%3D",encodedFilterTabName});
            }catch (Exception exc) {
            }
        }

        final Gson gson = new Gson();
        final String filtersJson = gson.toJson(filters);

        // Captured so the callback can tell stale replies apart. Example: while page 2 is pending,
        // a reset sets page to 0, so the page 2 reply sees 2 ≠ 0 and is dropped. Two overlapping
        // page-0 requests both pass, and each clears the list before adding, so the last reply
        // wins.
        final int requestedPage = this.page;
        final Map<String, String> q = new HashMap<>();
        // Pages hold 10 entries, are sorted by the "-created_at" key and return only the listed
        // fields.
        q.put("size", "10");
        q.put("page", "" + page);
        q.put("sort", "-created_at");
        q.put("filters", filtersJson);
        q.put("fields", "title,author,url,created_at,updated_at,category,id,slug,published");

        // The category path segment is the kind's API name from typeApiNames, for example "help"
        // for type 2.
        this.newsApi.getCmsByKind(this.category, q).enqueue(
                new ApiCallback<JsonObject>() {
                    @Override
                    public void handleResult(Response<JsonObject> response, Throwable t) {

                        // A later page's reply that comes after a reset back to page 0 is stale.
                        if (requestedPage != NewsActivity.this.page) {
                            return;
                        }

                        // Turned off before the failure checks, so isLoading becomes false on
                        // every accepted reply, including failed ones.
                        NewsActivity.this.refreshLayout.setRefreshing(false);

                        // A failed page is asked again on the next scroll.
                        if (this.failed && requestedPage > 0) {
                            // Example: page 3 fails, so page drops back to 2, and the next
                            // loadMore raises it to 3 and asks for it again. Page 0 has nothing to
                            // roll back to.
                            NewsActivity.this.page--;
                        }

                        // After a network error the list is left as it was and no redraw is
                        // triggered; only the error dialog appears.
                        if(this.networkError) {
                            NewsActivity.this.apiClient.showErrorDialog();
                            return;
                        }

                        // A page-0 reply replaces the list rather than extending it. This also
                        // covers a failed page-0 reply, which leaves the list empty.
                        if (requestedPage == 0) {
                            NewsActivity.this.items.clear();
                        }

                        if (!this.failed) {
                            final JsonObject body = response.body();
                            if(body != null) {
                                // The reply is expected to carry its entries under "items"; each
                                // element is stored as the JsonObject the adapter binds.
                                JsonArray data = body.get("items").getAsJsonArray();
                                if(data != null && data.size() > 0) {
                                    for(int i = 0; i < data.size(); i++) {
                                        NewsActivity.this.items.add(data.get(i).getAsJsonObject());
                                    }
                                }
                            }
                        }

                        // Runs for successful and for failed non-network replies, so clearing or
                        // appending is always shown.
                        NewsActivity.this.adapter.notifyDataSetChanged();
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item selection opens the search bar. Focus and the soft keyboard follow 500
        // ms later, and a failure to show the keyboard is ignored.
        this.searchContainer.setVisibility(View.VISIBLE);
        this.searchInput.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        NewsActivity.this.searchInput.requestFocus();

                        try {
                            InputMethodManager inputMethodManager = (InputMethodManager)NewsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(NewsActivity.this.searchInput, InputMethodManager.SHOW_IMPLICIT);
                        } catch (Exception exc) {

                        }
                    }
                }, 500
        );

        return super.onOptionsItemSelected(item);
    }
}
