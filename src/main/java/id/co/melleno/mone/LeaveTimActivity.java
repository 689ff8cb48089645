/*
 * Lists the team's leave requests in a RecyclerView whose adapter is given the items list, which
 * each load clears and refills in place before notifying that adapter. onCreate has to build
 * apiManager, service and progressDialog before its first loadLeaves call, because the callback
 * uses all three. Every load shows the progress dialog, asks the server for the team claims and
 * replaces the list only on a successful answer.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.LeaveTimBackClickListener;
import app.LeaveTimHistoryClickListener;
import app.attendance.ui.TeamLeaveAdapter;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.LeaveApi;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

import retrofit2.Response;

/**
 * The leader's list of team leave requests. A decision on one of them (result 2) reloads the list.
 */
public class LeaveTimActivity extends AppCompatActivity {

    public final List<JsonObject> items = new ArrayList<>();
    public RecyclerView.Adapter<?> adapter;
    public ProgressDialog progressDialog;
    public TokenManager apiManager;
    public LeaveApi service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_tim);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_leave_tim, "Cuti tim", false)
                .setNavigationOnClickListener(new LeaveTimBackClickListener(this));
        findViewById(R.id.leave_tim_history).setOnClickListener(new LeaveTimHistoryClickListener(this));

        apiManager = new TokenManager(this);
        service = apiManager.retrofit.create(LeaveApi.class);
        progressDialog = new ProgressDialog(this);

        adapter = new TeamLeaveAdapter(this, items);
        RecyclerView recycler = findViewById(R.id.leave_tim_recycler);
        recycler.setAdapter(adapter);

        loadLeaves();
    }

    public void loadLeaves() {
        progressDialog.showWithMessage("Memuat data...");
        HashMap<String, String> params = new HashMap<>();
        params.put("sort", "-date_start,-created_at");
        service.getTeamLeaderClaims(params).enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void handleResult(Response<JsonObject> response, Throwable t) {
                // Dismissed before any branch, so the dialog closes on success, failure and
                // network error alike.
                progressDialog.dismiss();
                // networkError is only set by onFailure for an IOException; other failures and
                // non-2xx answers fall through both branches and leave the current list as it was.
                if (networkError) {
                    apiManager.showErrorDialog();
                } else if (!failed && response.body() != null) {
                    JsonArray array = response.body().get("items").getAsJsonArray();
                    // Cleared before refilling, so a reload after a decision replaces the entries
                    // instead of appending duplicates.
                    items.clear();
                    for (int i = 0; i < array.size(); i++) {
                        items.add(array.get(i).getAsJsonObject());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so a result of 2 from any started screen reloads,
        // whatever its request code.
        if (resultCode == 2) {
            loadLeaves();
        }
    }
}
