/*
 * Shows a two-column grid of gallery items fetched page by page from the CMS "gallery" endpoint
 * into a shared list that the adapter renders. onCreate wires the grid, creates the API service,
 * hooks pull-to-refresh and endless scrolling to loadGallery, then requests the first page. The
 * page counter, the lastReached flag and the refresh spinner are shared state, and the spinner
 * doubles as the in-flight flag.
 */
package id.co.melleno.mone;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.attendance.EndlessScrollListener;
import app.attendance.ui.GalleryListAdapter;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.CmsApi;
import app.util.AppUtilsKt;

import retrofit2.Response;

public class GalleryActivity extends AppCompatActivity
{
    public TokenManager apiClient;
    public CmsApi galleryService;

    public final List<JsonObject> items = new ArrayList<>();
    public GalleryListAdapter adapter;

    public SwipeRefreshLayout refreshLayout;
    /**
     * Zero-based index of the next page to request; advanced after each response with a body and
     * reset to 0 on refresh.
     */
    public int page = 0;
    /**
     * Copied from the response's "last" field; the scroll listener's isLastPage reads it to decide
     * whether more pages can be loaded.
     */
    public boolean lastReached = false;

    public void loadGallery()
    {
        // Turning the spinner on before the request makes isLoading() true, so further scrolling
        // does not send a second request for the same page.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        final HashMap<String, String> params = new HashMap<>();
        // Ten items per page, newest first; page 2 therefore asks for items 21 to 30.
        params.put("size", "10");
        params.put("page", page + "");
        params.put("sort", "-created_at");

        galleryService.getCmsByKind( "gallery", params ).enqueue( new ApiCallback<JsonObject>()
        {
            @Override
            public void handleResult( final Response<JsonObject> response, final Throwable error )
            {
                // The spinner is cleared before the outcome is checked, so it also stops on
                // errors. The scroll listener reads isRefreshing().
                refreshLayout.setRefreshing(false);

                // On a network error or a failed response, page and lastReached stay unchanged, so
                // the next load retries the same page.
                if (networkError) {
                    apiClient.showErrorDialog();
                }
                else if (!failed) {
                    final JsonObject result = response.body();
                    if (result != null) {
                        final JsonArray data = result.get("items").getAsJsonArray();
                        if (data != null && data.size() > 0) {
                            // the first page replaces whatever is currently shown
                            if (page == 0) {
                                items.clear();
                            }
                            for ( int i = 0; i < data.size(); i++) {
                                items.add( data.get(i).getAsJsonObject() );
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // This runs even when "items" is empty, so an empty page still advances
                        // the counter and updates lastReached.
                        lastReached = result.get("last").getAsBoolean();
                        page++;
                    }
                }
            }
        } );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // setup toolbar
        AppUtilsKt.setupToolbar( this, R.id.toolbar_gallery, "Gallery", false )
                .setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                finish();
            }
        } );

        RecyclerView recyclerView = findViewById( R.id.gallery_list_recycler );
        refreshLayout = findViewById( R.id.gallery_list_refresh );
        GridLayoutManager layoutManager;

        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager( layoutManager );
        adapter = new GalleryListAdapter( this, items );
        recyclerView.setAdapter( adapter );

        // State is reset here as well, so the first request always starts from page 0 with an
        // empty grid.
        page = 0;
        lastReached = false;
        items.clear();
        adapter.notifyDataSetChanged();

        apiClient = new TokenManager( this);
        // The CMS service is built from the TokenManager's Retrofit instance, so it uses the same
        // client setup as that manager.
        galleryService = apiClient.retrofit.create( CmsApi.class );

        refreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // The list is cleared at once and paging restarts at page 0, so the new first page
                // replaces the old content.
                items.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                lastReached = false;
                loadGallery();
            }
        } );

        recyclerView.addOnScrollListener(new EndlessScrollListener( ) {
            @Override
            public boolean isLoading() {
                return refreshLayout.isRefreshing();
            }

            @Override
            public boolean isLastPage() {
                return lastReached;
            }

            @Override
            public void loadMore() {
                loadGallery();
            }
        });

        // Initial fetch of page 0; later pages come only from scrolling or a refresh.
        loadGallery();
    }
}
