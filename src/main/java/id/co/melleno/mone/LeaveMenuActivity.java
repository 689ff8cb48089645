/*
 * Builds the leave menu screen. It shows a loading dialog, asks ProfileRepository for the profile
 * with a LeaderRoleCallback bound to this activity, and binds a LeaveMenuAdapter over menuItems to
 * the RecyclerView. The toolbar's back action goes to LeaveMenuBackClickListener.
 */
package id.co.melleno.mone;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.LeaveMenuModel;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtilsKt;
import app.LeaderRoleCallback;
import app.LeaveMenuBackClickListener;
import app.attendance.ui.LeaveMenuAdapter;
import app.network.TokenManager;
import app.network.api.LeaveApi;
import app.network.api.ProfileRepository;
import app.ui.dialog.ProgressDialog;

public class LeaveMenuActivity extends AppCompatActivity {

    /**
     * Rows for the menu adapter; empty when the adapter is created.
     */
    public final ArrayList<LeaveMenuModel> menuItems = new ArrayList<LeaveMenuModel>();
    public final List<JsonObject> teamClaims = new ArrayList<JsonObject>();
    public ProgressDialog loadingDialog;
    public RecyclerView menuList;
    public TokenManager apiClient;
    public boolean isLeader = false;
    public ProfileRepository profileRepository;
    public LeaveApi leaveService;
    public LeaveMenuAdapter menuAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_menu);

        apiClient = new TokenManager(this);
        loadingDialog = new ProgressDialog(this);
        profileRepository = new ProfileRepository(apiClient);
        leaveService = apiClient.retrofit.create(LeaveApi.class);

        // Shows the loading dialog only if it is not already up.
        if (loadingDialog.isShowing() == false) {
            loadingDialog.showWithMessage("Memuat data...");
        }

        profileRepository.fetchProfile(new LeaderRoleCallback(this));
        menuAdapter = new LeaveMenuAdapter(this, menuItems);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_leave_menu, "Cuti", false)
                .setNavigationOnClickListener(new LeaveMenuBackClickListener(this));

        menuList = findViewById(R.id.recycler_leave_menu);
        menuList.setAdapter(menuAdapter);
    }

}
