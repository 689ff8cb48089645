/*
 * Runs the leave history screen. After confirming the stored profile and employee, it links a
 * ViewPager over the shared pages list to a tab bar that starts hidden, and it keeps the "index"
 * extra in initialTab. It then requests the employee's allocations for the current year with a
 * size of 50 and hands the response to LeaveHistoryCallback. Results from screens it opened are
 * passed on to every page fragment, and codes 1 and 112 are reported to its own caller as result
 * 1.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UserProfile;

import app.util.AppUtilsKt;
import app.LeaveHistoryCallback;
import app.attendance.ui.LeaveHistoryPagerAdapter;
import app.network.TokenManager;
import app.network.api.LeaveApi;
import app.network.storage.DataStore;
import app.ui.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LeaveHistoryActivity extends AppCompatActivity {

    /**
     * Page fragments for the pager; the adapter is built with this list while it is still empty.
     */
    public final List<Fragment> pages = new ArrayList<Fragment>();
    public LeaveHistoryPagerAdapter pagerAdapter;
    public ProgressDialog loadingDialog;
    public TokenManager apiClient;
    public UserProfile userProfile;
    public EmployeeData employee;
    public View emptyView;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Tab requested through the "index" extra, 0 by default.
     */
    public int initialTab = 0;
    public DataStore preferenceStore;
    public LeaveApi leaveService;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every page fragment also receives the result; an exception from one page is ignored so
        // the others still get it.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            try {
                pagerAdapter.fragments.get(i).onActivityResult(requestCode, resultCode, data);
            } catch (Exception ignored) {
            }
        }

        // Codes 1 and 112 continue to setResult(1); any other code returns first, so this
        // activity's result is left unchanged.
        switch (resultCode) {
            case 1:
                break;

            case 112:
                // The snackbar's own look is hidden: padding is removed, the inflated custom view
                // is inserted first and the background is made transparent, so only the custom
                // layout shows.
                final View parentLayout = findViewById(R.id.leave_history);
                final View customView = getLayoutInflater().inflate(R.layout.simple_snackbar, null);
                final TextView text = customView.findViewById(R.id.snackbar_text);
                text.setText("Cuti berhasil dibatalkann.");
                final Snackbar snackbar = Snackbar.make(this, parentLayout, "", Snackbar.LENGTH_LONG);
                final Snackbar.SnackbarLayout snackView = (Snackbar.SnackbarLayout) snackbar.getView();
                snackView.setPadding(0, 0, 0, 0);
                snackView.addView(customView, 0);
                snackView.setBackgroundResource(android.R.color.transparent);
                snackbar.show();
                break;

            default:
                return;
        }

        setResult(1);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_history);
        AppUtilsKt.setupToolbar(this, R.id.toolbar_leave_history, "Riwayat cuti", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        apiClient = new TokenManager(this);
        preferenceStore = apiClient.prefs;
        leaveService = apiClient.retrofit.create(LeaveApi.class);

        userProfile = preferenceStore.read("user_profile", UserProfile.class);
        // Without a stored profile and employee, the screen closes at once.
        if (userProfile == null) {
            finish();
            return;
        }

        employee = userProfile.getEmployee();
        if (employee == null) {
            finish();
            return;
        }

        loadingDialog = new ProgressDialog(this);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialTab = extras.getInt("index", 0);
        }

        pagerAdapter = new LeaveHistoryPagerAdapter(this, getSupportFragmentManager(), pages);
        viewPager = findViewById(R.id.leave_history_view_pager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.leave_history_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs stay hidden here, and emptyView is only looked up, with no change to its
        // visibility.
        tabLayout.setVisibility(View.GONE);
        emptyView = findViewById(R.id.leave_is_empty);

        loadingDialog.showWithMessage("Memuat data...");
        Calendar now = Calendar.getInstance();

        final HashMap<String, String> map = new HashMap<>();
        // Unlike the leave form's filter, this one has no remaining-above-zero condition, so
        // allocations with no days left are included.
        map.put("filters", "[[\"attendance_user_id\",\"" + employee.getId() + "\"],[\"and\"],[\"year\"," + now.get(Calendar.YEAR) + "]]");
        map.put("sort", "priority");
        map.put("size", "50");
        leaveService.getAllocations(map).enqueue(new LeaveHistoryCallback(this));
    }

}
