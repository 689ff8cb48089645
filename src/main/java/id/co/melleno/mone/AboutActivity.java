/*
 * Shows an about screen whose company, mission and vision buttons are filled from a CMS request
 * started in onCreate. onCreate finds the views, sets click listeners, shows a progress dialog and
 * calls loadAboutData, which enqueues the request with an AboutCompanyCallback given this
 * activity. bindItem puts a single returned item's title on a button text and keeps the item in
 * companyData, missionData or visionData. Each of those buttons opens infoSheet only once its
 * field is set, and showInfoSheet sizes the sheet before showing it.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.AboutCompanyCallback;
import app.attendance.ui.GalleryAdapter;
import app.network.TokenManager;
import app.network.api.CmsApi;
import app.ui.about.AboutBottomSheet;
import app.ui.dialog.ProgressDialog;

import retrofit2.Callback;

public class AboutActivity extends AppCompatActivity {
    // Data untuk modal
    public JsonObject companyData, missionData, visionData;

    // Data untuk gallery
    public final List<JsonObject> galleryItems = new ArrayList<>();
    /**
     * Built in onCreate over galleryItems; since that list is final, the adapter and this activity
     * keep referring to the same list.
     */
    public GalleryAdapter galleryAdapter;
    public RecyclerView galleryRecycler;

    // komponen ui untuk handle modal
    public TextView companyText, missionText, visionText;
    public View companyButton, missionButton, visionButton;
    public View meetTeamBadge;
    public AboutBottomSheet infoSheet;

    // api client
    public TokenManager apiClient;
    public CmsApi apiService;
    public ProgressDialog progressDialog;

    // card button team dan gallery
    public View teamButton, galleryButton, galleryWrapper;

    // untuk tinggi gambar wallpaper
    public View wallpaperView;

    /**
     * isi text tombol dengan title item pertama, lalu simpan item untuk modal
     * @param aboutText textview
     * @param data json
     * @return success or not
     */
    public boolean bindItem(TextView aboutText, JsonObject data) {
        // Each step is guarded. Null data, a missing or non-array items field, or any parse
        // failure leaves the next value null, and the method returns false.
        JsonArray items = null; JsonObject firstItem = null;
        if (data != null) try { items = data.get("items").getAsJsonArray(); } catch (Exception e) {}
        // Only an array with exactly one entry is used. An empty array or one with two entries
        // returns false and stores nothing.
        if (items != null && items.size() == 1) try { firstItem = items.get(0).getAsJsonObject(); } catch (Exception e) {}
        if (firstItem != null) try {
            // A missing title throws, is caught, and stores nothing. The item is stored before the
            // empty check, so a blank title still enables that button's sheet even though the
            // method returns false. A text view with none of the three ids stores nothing but can
            // still get the title.
            String isian = firstItem.get("title").getAsString();

            // simpan item sesuai tombol yang diisi
            if (aboutText.getId() == companyText.getId()) companyData = firstItem;
            else if (aboutText.getId() == missionText.getId()) missionData = firstItem;
            else if (aboutText.getId() == visionText.getId()) visionData = firstItem;

            if (!TextUtils.isEmpty(isian)) {
                aboutText.setText(isian);
                return true;
            }
        } catch(Exception e) {}
        return false;
    }

    /**
     * getHeight is 0 until the wallpaper has been laid out, and then the sheet gets the full
     * screen height.
     */
    public void showInfoSheet() {
        // set tinggi info sheet ke ukuran layar, lalu kurangi dgn tinggi gambar wallpaper
        infoSheet.screenHeight = infoSheet.getScreenHeight() - wallpaperView.getHeight();
        infoSheet.show(getSupportFragmentManager(), infoSheet.getTag());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        this.progressDialog = new ProgressDialog(this);

        this.apiClient = new TokenManager(this);
        // apiService must be created here because loadAboutData, called at the end of onCreate,
        // uses it.
        this.apiService = apiClient.retrofit.create(CmsApi.class);

        Toolbar toolbar = findViewById(R.id.toolbar_about);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Inflated without a parent, so the LayoutParams passed to setCustomView decide its
            // size and its centered position.
            View customView = getLayoutInflater().inflate(R.layout.toolbar_logo_dark, null);
            actionBar.setCustomView(customView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            actionBar.setElevation(0f);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { finish(); }
        });

        infoSheet = new AboutBottomSheet();
        // On a fresh start savedInstanceState is null, so the sheet gets no arguments.
        infoSheet.setArguments(savedInstanceState);

        meetTeamBadge = findViewById(R.id.icon_meet_the_team_badge);

        companyButton = findViewById(R.id.btn_about_company);
        visionButton = findViewById(R.id.btn_about_vision);
        missionButton = findViewById(R.id.btn_about_mission);
        teamButton = findViewById(R.id.btn_about_team);
        galleryButton = findViewById(R.id.btn_about_gallery);

        // gallery disembunyikan
        galleryWrapper = findViewById(R.id.about_gallery_wrapper);
        // The recycler and its adapter are still set up below, but nothing in the gallery is
        // visible while this wrapper is gone.
        galleryWrapper.setVisibility(View.GONE);

        // untuk about info button info text
        companyText = findViewById(R.id.btn_about_company_text);
        visionText = findViewById(R.id.btn_about_vision_text);
        missionText = findViewById(R.id.btn_about_mission_text);

        // To Get the height of the picture
        wallpaperView = findViewById(R.id.about_wallpaper);

        // list gallery horizontal
        galleryRecycler = findViewById(R.id.gallery_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryAdapter = new GalleryAdapter(this, galleryItems);
        galleryRecycler.setAdapter(galleryAdapter);
        galleryRecycler.setLayoutManager(layoutManager);
        meetTeamBadge.setVisibility(View.GONE);

        // buka team activity
        teamButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, TeamActivity.class);
                startActivity(intent);
            }
        });

        companyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until bindItem has stored companyData. The item must carry both
                // title and content, which loadAboutData requests through its fields parameter.
                if (companyData != null){
                    infoSheet.iconRes = R.drawable.ic_icon_about_mg;
                    infoSheet.aboutTitle = companyData.get("title").getAsString();
                    infoSheet.aboutText = companyData.get("content").getAsString();
                    showInfoSheet();
                }
            }
        });

        missionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the company button, but with the mission icon and missionData.
                if (missionData != null){
                    infoSheet.iconRes = R.drawable.ic_icon_mission_mg;
                    infoSheet.aboutTitle = missionData.get("title").getAsString();
                    infoSheet.aboutText = missionData.get("content").getAsString();
                    showInfoSheet();
                }
            }
        });

        visionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern again, with the vision icon and visionData.
                if (visionData != null){
                    infoSheet.iconRes = R.drawable.ic_icon_vision_mg;
                    infoSheet.aboutTitle = visionData.get("title").getAsString();
                    infoSheet.aboutText = visionData.get("content").getAsString();
                    showInfoSheet();
                }
            }
        });

        // Leaves the gallery button with no click listener.
        galleryButton.setOnClickListener(null);

        // Skips a second request while the dialog is already showing.
        if (!progressDialog.isShowing()) {
            progressDialog.showWithMessage("Memuat data...");
            loadAboutData("about", new AboutCompanyCallback(this));
        }
    }

    /**
     * Requests page 0 with size 1, so at most one item is asked for, which matches bindItem's rule
     * of exactly one item.
     */
    public void loadAboutData(final String query, Callback<JsonObject> callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("size", "1");
        params.put("page", "0");
        // For query "about" the filter string is ["category","about"].
        String filter = "[\"category\",\"" + query + "\"]";
        params.put("filters", filter); params.put("fields", "id,title,content");
        // The kind is always "about"; query only changes the category filter. enqueue runs the
        // request asynchronously, and the callback handles the result later.
        apiService.getCmsByKind("about", params).enqueue(callback);
    }
}
