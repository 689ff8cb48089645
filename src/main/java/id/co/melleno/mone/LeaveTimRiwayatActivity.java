/*
 * Loads the leader's decided team leave requests and lists them in a RecyclerView. onCreate builds
 * the adapter over the shared items list, shows a progress dialog and queues
 * getApprovedLeaderClaims with LeaveTimHistoryCallback, which is handed this activity for the
 * reply.
 */
package id.co.melleno.mone;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.LeaveTimHistoryCallback;
import app.LeaveTimHistoryBackClickListener;
import app.attendance.ui.TeamLeaveHistoryAdapter;
import app.network.TokenManager;
import app.network.api.LeaveApi;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

/**
 * The leader's history of decided team leave requests.
 */
public class LeaveTimRiwayatActivity extends AppCompatActivity {

    /**
     * Final, and this same instance is given to the adapter, so whatever fills it must do so in
     * place; replacing the list is not possible.
     */
    public final List<JsonObject> items = new ArrayList<>();
    public RecyclerView.Adapter<?> adapter;
    public ProgressDialog progressDialog;
    public TokenManager apiManager;
    public LeaveApi service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_tim_riwayat);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_leave_tim_riwayat, "Riwayat cuti tim", false)
                .setNavigationOnClickListener(new LeaveTimHistoryBackClickListener(this));

        apiManager = new TokenManager(this);
        service = apiManager.retrofit.create(LeaveApi.class);
        progressDialog = new ProgressDialog(this);

        adapter = new TeamLeaveHistoryAdapter(this, items);
        RecyclerView recycler = findViewById(R.id.leave_tim_riwayat_recycler);
        recycler.setAdapter(adapter);

        progressDialog.showWithMessage("Memuat data...");
        HashMap<String, String> params = new HashMap<>();
        // date_start is the main sort key and created_at breaks ties; the minus prefixes are sent
        // as written.
        params.put("sort", "-date_start,-created_at");
        service.getApprovedLeaderClaims(params).enqueue(new LeaveTimHistoryCallback(this));
    }
}
