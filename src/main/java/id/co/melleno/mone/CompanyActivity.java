/*
 * Shows the detail screen of one company branch whose id arrives in the intent extras, finishing
 * at once when the extras or the id are missing. onCreate sets up a toolbar with a custom logo, an
 * app bar listener that swaps between the logo and a title view as the bar collapses and expands,
 * and the detail views. It then requests the branch through BranchApi under a loading dialog, and
 * CompanyLocationCallback handles the reply. The collapsed title reads branchLocation and falls
 * back to a fixed name while it is null or has no name.
 */
package id.co.melleno.mone;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.melleno.mone.api.model.BranchLocation;

import app.CompanyLocationCallback;
import app.network.TokenManager;
import app.network.api.BranchApi;
import app.ui.dialog.ProgressDialog;
import app.attendance.ui.CompanyPagerAdapter;

public class CompanyActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ProgressDialog loadingDialog;
    public ViewPager detailPager;
    public CompanyPagerAdapter detailAdapter;
    public TextView nameView, bioView, addressView;
    public View pinIcon;

    public TokenManager apiFactory;
    public BranchApi companyApi;
    public BranchLocation branchLocation;

    public String companyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        companyId = bundle.getString("id", "");
        if (TextUtils.isEmpty(companyId)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_company);
        toolbar =  findViewById(R.id.toolbar_company);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The expanded bar shows a centered logo in place of a title, with an up arrow and no
        // shadow.
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            View logoView = getLayoutInflater().inflate(R.layout.toolbar_logo_dark, null);
            actionBar.setCustomView(logoView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            actionBar.setElevation(0);
        }

        loadingDialog = new ProgressDialog(this);

        // A second logo view and a title view are kept so the app bar listener can swap between
        // them.
        final View logoView = getLayoutInflater().inflate(R.layout.toolbar_logo_dark, null);
        final View logoTitleView = getLayoutInflater().inflate(R.layout.title_view, null);

        final Drawable arrowBackDark = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black);
        final Drawable arrowBackWhite = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar_company);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Remembers the last offset so repeated calls with the same offset do nothing.
            public int barOffset = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != actionBar) {
                    if (barOffset != verticalOffset) {
                        // Fully collapsed: show the title view; fully expanded: show the logo
                        if (appBarLayout.getTotalScrollRange() * -1 == verticalOffset) {
                            actionBar.setCustomView(logoTitleView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                            TextView abTitle = (TextView) actionBar.getCustomView();
                            // Reads branchLocation at each collapse, so the name appears once the
                            // branch has been set.
                            abTitle.setText((null == branchLocation || TextUtils.isEmpty(branchLocation.getName()))?"Sample Company":branchLocation.getName());
                            toolbar.setNavigationIcon(arrowBackDark);
                        } else if (verticalOffset == 0) {
                            actionBar.setCustomView(logoView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                            // The white arrow goes with the expanded header and the dark arrow
                            // with the collapsed bar.
                            toolbar.setNavigationIcon(arrowBackWhite);
                        }
                    }
                }
                barOffset = verticalOffset;
            }

        });

        detailPager = findViewById(R.id.company_detail_view_pager);
        tabLayout = findViewById(R.id.company_tab);

        nameView = findViewById(R.id.company_detail_name);
        bioView = findViewById(R.id.company_detail_bio);
        addressView = findViewById(R.id.company_detail_address);
        pinIcon = findViewById(R.id.company_detail_pin_icon);

        apiFactory = new TokenManager(this);
        companyApi = apiFactory.retrofit.create(BranchApi.class);
        // The pin stays hidden until something shows it after the branch loads.
        pinIcon.setVisibility(View.GONE);

        // Starts the branch request only when no load is showing, so a second request is not
        // queued.
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage("Memuat data...");
            companyApi.getBranch(companyId).enqueue(new CompanyLocationCallback(this));
        }
    }
}
