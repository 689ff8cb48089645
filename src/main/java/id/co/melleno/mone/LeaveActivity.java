/*
 * Shows the signed-in employee's leave allocations for the current year as a stacked doughnut, a
 * horizontal summary list and a list of claims. onCreate reads the stored profile, wires the views
 * and calls loadLeaves, which resets the screen and fetches allocations. It then either calls
 * refreshDoughnut directly or, when a collective-leave allocation exists, hands an attendance
 * query to AttendanceTotalCallback. Claims are fetched separately into LeaveListCallback.
 * loadLeaves, refreshDoughnut and those callbacks share leaveEntries and the day sums totalDays,
 * remainingDays and holidayDays, and results from the form and history screens trigger a reload.
 */
package id.co.melleno.mone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UserProfile;
import id.co.melleno.mone.ui.doughnut.FitDoughnut;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AttendanceTotalCallback;
import app.HelpNumberClickListener;
import app.LeaveDismissClickListener;
import app.LeaveListCallback;
import app.attendance.DateUtils;
import app.attendance.ui.LeaveAdapter;
import app.attendance.ui.LeaveSummaryAdapter;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AttendanceApi;
import app.network.api.LeaveApi;
import app.network.storage.DataStore;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

import retrofit2.Response;

public class LeaveActivity extends AppCompatActivity {

    /**
     * Claim rows given to LeaveAdapter; loadLeaves empties it when no allocation is found.
     */
    public final List<JsonObject> leaveItems = new ArrayList<>();
    /**
     * Allocation rows for the horizontal summary; refreshDoughnut rebuilds it from leaveEntries,
     * each row tagged with the colour of its bar.
     */
    public final List<JsonObject> summaryItems = new ArrayList<>();
    /**
     * onCreate inserts each colour at the front of the doughnut's bar list, so the bars end up in
     * reverse order of this array.
     */
    public final int[] leaveColors = {
            R.color.leave_yearly,
            R.color.leave_nationality,
            R.color.leave_wedding,
            R.color.leave_pregnant,
            R.color.leave_mourn,
            R.color.leave_child,
            R.color.leave_special1,
            R.color.leave_special2,
            R.color.leave_special3,
            R.color.leave_special4
    };
    public RecyclerView.Adapter<?> leaveAdapter;
    public RecyclerView.Adapter<?> summaryAdapter;
    public SwipeRefreshLayout refreshLayout;
    public TokenManager apiClient;
    public DataStore preferences;
    public LeaveApi leaveService;
    public UserProfile userProfile;
    public EmployeeData employee;

    public FitDoughnut doughnut;
    public RecyclerView leaveRecycler;
    public RecyclerView summaryRecycler;
    public FloatingActionButton fab;
    public TextView balanceText;
    public TextView totalText;
    public View historyButton;
    public View separatorView;

    public ProgressDialog progressDialog;
    public AttendanceApi attendanceService;

    /**
     * Sum of every allocation's total, rebuilt on each successful load and used as the denominator
     * for bar percentages.
     */
    public long totalDays = 0;
    /**
     * Sum of remaining days, with collective leave counted at its full total; refreshDoughnut then
     * subtracts holidayDays from it.
     */
    public long remainingDays = 0;
    /**
     * Days taken off collective leave; this class only reads it, and it starts at 0.
     */
    public long holidayDays = 0;

    /**
     * Allocation named cuti bersama (any letter case) from the last load, or null; whether it is
     * null decides if the attendance query runs.
     */
    public JsonObject cutiBersamaEntry = null;
    /**
     * Raw allocations from the last fetch, in the server's priority order; cleared at the start of
     * every load.
     */
    public final List<JsonObject> leaveEntries = new ArrayList<>();
    /**
     * Built on the first successful load for an employee without a supervisor and shown again on
     * each later load.
     */
    public AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_leave, "Cuti", false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // preferences is the TokenManager's own store; the profile below is read from it.
        apiClient = new TokenManager(this);
        preferences = apiClient.prefs;

        leaveService = apiClient.retrofit.create(LeaveApi.class);
        progressDialog = new ProgressDialog(this);

        attendanceService = apiClient.retrofit.create(AttendanceApi.class);

        // Every later request filters by employee id, so without a stored employee the screen
        // closes right after the alert.
        userProfile = preferences.read("user_profile", UserProfile.class);
        if (userProfile == null || userProfile.getEmployee() == null) {
            AppUtilsKt.showAlert(this, "Ooops", "Gagal mendapatkan informasi profil");
            finish();
            return;
        }

        employee = userProfile.getEmployee();
        refreshLayout = findViewById(R.id.leave_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once because loadLeaves shows its own progress
                // dialog.
                refreshLayout.setRefreshing(false);
                loadLeaves();
            }
        });

        historyButton = findViewById(R.id.show_leave_history);

        findViewById(R.id.leave_doughnut_wrapper1);

        TextView nameText = findViewById(R.id.leave_name);

        doughnut = findViewById(R.id.leave_doughnut1);
        fab = findViewById(R.id.leave_fab);
        // Inserting at index 0 reverses the colour order, which refreshDoughnut undoes with size -
        // 1 - order when it maps priorities to bars.
        for (int i : leaveColors) {
            doughnut.getBars().add(0, new FitDoughnut.Bar(this, i));
        }
        doughnut.initBars();

        balanceText = findViewById(R.id.leave_balance_1);
        totalText = findViewById(R.id.leave_total_1);
        separatorView = findViewById(R.id.leave_separator_1);

        leaveRecycler = findViewById(R.id.leave_recycler);
        leaveAdapter = new LeaveAdapter(this, leaveItems);
        leaveRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        leaveRecycler.setAdapter(leaveAdapter);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The form and the history screen both use request code 0, so onActivityResult
                // tells their results apart only by result code.
                Intent intent = new Intent(LeaveActivity.this, LeaveFormActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // refreshDoughnut keeps the button hidden too without a supervisor.
        if(employee.getSupervisor() == null){
            fab.setVisibility(View.GONE);
        }



        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LeaveActivity.this, LeaveHistoryActivity.class);
                intent.putExtra("index" , 0);
                startActivityForResult(intent, 0);
            }
        });

        summaryRecycler = findViewById(R.id.leave_summary_recycler);
        summaryAdapter = new LeaveSummaryAdapter(this, summaryItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        summaryRecycler.setLayoutManager(layoutManager);
        summaryRecycler.setAdapter(summaryAdapter);

        loadLeaves();
    }

    /**
     * Resets the screen to an empty state, then fetches up to 50 allocations for this employee and
     * year, sorted by priority. The callback sums them, draws the chart or defers it to the
     * attendance query, and requests the claims. The fab stays hidden until refreshDoughnut
     * decides.
     */
    public final void loadLeaves() {

        progressDialog.showWithMessage("Memuat data...");

        doughnut.setPercent(99f);
        doughnut.updateBars(0f);

        balanceText.setText("0");
        totalText.setText("0");

        separatorView.setVisibility(View.GONE);
        totalText.setVisibility(View.GONE);

        fab.setVisibility(View.GONE);

        // Cleared before the request so that a reload does not append to the previous load's
        // entries.
        leaveEntries.clear();

        Map<String, String> param = new HashMap<String, String>();
        Calendar calendar = Calendar.getInstance();

        // The filter is this employee's id AND the current calendar year.
        param.put("filters", "[[\"attendance_user_id\",\"" + employee.getId() + "\"],[\"and\"],[\"year\"," + calendar.get(Calendar.YEAR) + "]]");
        param.put("sort", "priority");
        param.put("size", "50");

        leaveService.getAllocations(param).enqueue(new ApiCallback<JsonObject>() {

            @Override
            public void handleResult(Response<JsonObject> response, Throwable error) {

                // On a network error, only the dialogs change, so the screen stays in the reset
                // state set at the top of this method.
                if (networkError) {
                    progressDialog.dismiss();
                    apiClient.showErrorDialog();
                    return;
                }

                // Becomes true only for a body holding a non-empty items array; a missing body or
                // items field throws into the outer catch and leaves it false.
                boolean success = false;

                if (!failed) {
                    JsonArray allocations = null;
                    try {
                        JsonObject responseBody = response.body();
                        if (responseBody != null) {
                            allocations = responseBody.get("items").getAsJsonArray();
                            if (allocations != null) {
                                if (allocations.size() > 0) {
                                    // A broken entry keeps the ones read before it
                                    try {
                                        for (int i = 0; i < allocations.size(); i++) {
                                            JsonObject entry = allocations.get(i).getAsJsonObject();
                                            leaveEntries.add(entry);
                                        }
                                    } catch (Exception e) {
                                    }

                                    success = true;

                                }
                            }
                        }
                    } catch (Exception e) {
                    }




                }

                if (success) {


                    // Allocations still load without a supervisor, but this non-cancelable dialog
                    // appears each time, and refreshDoughnut keeps the fab hidden.
                    if (employee.getSupervisor() == null) {
                        if (alertDialog == null) {
                            View view = getLayoutInflater().inflate(R.layout.dialog_leave_not_allow, null, false);
                            alertDialog = new AlertDialog.Builder(LeaveActivity.this, R.style.Dialog).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setView(view, 16, 0, 16, 0);
                            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            View btnContact = view.findViewById(R.id.approver_dialog_contact);
                            View btnOk = view.findViewById(R.id.approver_dialog_ok);

                            // The contact button gets a listener only when mobile settings are
                            // found in the secure_data store.
                            JsonObject mobileSettings = new DataStore(LeaveActivity.this, "secure_data").read("mobile_settings", JsonObject.class);
                            if (mobileSettings != null) {
                                btnContact.setOnClickListener(new HelpNumberClickListener(LeaveActivity.this, mobileSettings));
                            }
                            btnOk.setOnClickListener(new LeaveDismissClickListener(LeaveActivity.this));
                        }
                        alertDialog.show();
                    }

                    if (leaveEntries.size() > 0) {
                        try {
                            // The sums restart from zero so that a reload does not add to the
                            // previous totals.
                            totalDays = 0;
                            remainingDays = 0;
                            cutiBersamaEntry = null;

                            for (JsonObject leaveEntry : leaveEntries) {
                                long total = leaveEntry.get("total").getAsLong();
                                long remaining = leaveEntry.get("remaining").getAsLong();

                                final boolean cutiBersama = "cuti bersama".equalsIgnoreCase(leaveEntry.get("name").getAsString());
                                if (cutiBersama) {
                                    // Collective leave counts with its full total here
                                    cutiBersamaEntry = leaveEntry;
                                    remaining = cutiBersamaEntry.get("total").getAsLong();
                                }

                                // For example, annual leave of 12 total with 5 remaining plus
                                // collective leave of 4 total with 1 remaining gives totalDays 16
                                // and remainingDays 9.
                                totalDays += total;
                                remainingDays += remaining;
                            }

                            // Without collective leave the chart is drawn now, using holidayDays
                            // as it stands; with it, drawing is left to the attendance request
                            // below.
                            if (cutiBersamaEntry == null) {
                                refreshDoughnut();
                            }
                            else {
                                String today = DateUtils.formatDate(new Date(), "yyyy-MM-dd");

                                Map<String, String> param = new HashMap<String, String>();

                                param.put("size", "1");
                                param.put("fields", "id");
                                param.put("sort", "-date_start,-created_at");
                                // Asks for the single newest attendance record of this employee
                                // against the collective-leave allocation, dated on or after
                                // January 1 of that allocation's year.
                                param.put("filters", "[[\"attendance_user_id\",\"" + employee.getId() + "\"],[\"and\"],[\"leave_allocation_id\",\"" + cutiBersamaEntry.get("id").getAsString() + "\"],[\"and\"],[\"attendance_date\",\">=\",\"" + cutiBersamaEntry.get("year").getAsString() + "-01-01\"]]");

                                attendanceService.getClock(param).enqueue(new AttendanceTotalCallback(LeaveActivity.this));

                            }

                        }
                        catch (Exception e) {
                        }
                    }

                    // The dialog is reopened if it is not showing, so that it covers the claims
                    // request.
                    if (!progressDialog.isShowing()) {
                        progressDialog.showWithMessage("Memuat data...");
                    }
                    Calendar calendar = Calendar.getInstance();
                    String dateEnd = calendar.get(Calendar.YEAR) + "-12-31";

                    Map<String, String> param1 = new HashMap<String, String>();

                    // Claims filter: this employee, and either any allocation whose name is not
                    // like cuti bersama, or a collective-leave claim starting no later than
                    // December 31 of the current year.
                    param1.put("filters", "[[\"attendance_user_id\",\"" + employee.getId() + "\"],[\"AND\"],[[\"leave_allocation.name\",\"not like\",\"cuti bersama\"],[\"OR\"],[[\"leave_allocation.name\",\"like\",\"cuti bersama\"],[\"AND\"],[\"date_start\",\"<=\",\"" + dateEnd + "\"]]]]");
                    param1.put("sort", "-date_start");
                    leaveService.getClaims(param1).enqueue(new LeaveListCallback(LeaveActivity.this));

                }
                else {
                    // An empty or unreadable allocation response empties both lists and reports
                    // that the user has no leave entitlement.
                    leaveItems.clear();
                    summaryItems.clear();

                    leaveAdapter.notifyDataSetChanged();
                    summaryAdapter.notifyDataSetChanged();

                    fab.setVisibility(View.GONE);

                    progressDialog.dismiss();

                    AppUtilsKt.showAlert(LeaveActivity.this, "Informasi", "Kamu belum memiliki hak cuti");
                }
            }

        });

    }

    /**
     * Shows message in a long snackbar anchored to the refresh layout. The simple_snackbar view is
     * added at index 0 of the snackbar's own layout, with padding and background removed, and the
     * snackbar's built-in text is left empty.
     */
    @SuppressLint("InflateParams")
    public final void showSnackbar(String message) {

        View targetView = findViewById(R.id.leave_refresh);

        View view = getLayoutInflater().inflate(R.layout.simple_snackbar, null);
        TextView text = view.findViewById(R.id.snackbar_text);
        text.setText(message);

        Snackbar snackbar = Snackbar.make(this, targetView, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setPadding(0, 0, 0, 0);

        snackbarLayout.addView(view, 0);

        snackbarLayout.setBackgroundResource(android.R.color.transparent);

        snackbar.show();
    }

    /**
     * Acts on the result code whatever the request code. Code 1 reloads silently, 111 and 112 show
     * a snackbar first, and any other code returns without reloading. Each handled code also sets
     * result 104 for this screen's own caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {

            case 1:

                break;

            case 111:
                showSnackbar("Cuti berhasil diajukan.");
                break;

            case 112:
                showSnackbar("Cuti berhasil dibatalkann.");
                break;

            default:
                return;
        }

        setResult(104);
        loadLeaves();
    }

    /**
     * Turns leaveEntries into stacked doughnut bars and summary rows, then sets the fab and the
     * day labels. Each call subtracts holidayDays from remainingDays again, so it must run only
     * once per loadLeaves. Any exception ends the method silently, leaving the screen as far as it
     * got.
     */
    public void refreshDoughnut() {
        try {

            remainingDays = remainingDays - holidayDays;

            summaryItems.clear();

            for (FitDoughnut.Bar bar : doughnut.getBars()) {
                bar.percent = 0f;
            }

            float totalpercent = 0f;
            boolean hitCutiBersama = false;
            // size is the number of bars, including the colours added in onCreate.
            int size = doughnut.getBars().size();

            // An entry gets no bar and no summary row if its index or priority - 1 is not below
            // size, or if its priority is missing or null.
            for (int i = 0; i < leaveEntries.size(); i++) {
                if (i < size) {
                    JsonObject leaveEntry = leaveEntries.get(i);
                    if (leaveEntry.has("priority") && !leaveEntry.get("priority").isJsonNull()) {
                        int order = leaveEntry.get("priority").getAsInt() - 1;
                        if (order < size) {
                            boolean isCutiBersama = "cuti bersama".equalsIgnoreCase(leaveEntry.get("name").getAsString());
                            float totalLeave = leaveEntry.get("total").getAsFloat();
                            if (isCutiBersama) {
                                // Collective leave's remaining is overwritten on the entry itself:
                                // a total of 4 with holidayDays 2 stores 2.
                                leaveEntry.addProperty("remaining", (int) totalLeave - holidayDays);
                                hitCutiBersama = true;
                            }

                            float remainingLeave = leaveEntry.get("remaining").getAsFloat();

                            // Percentages accumulate, so each bar holds the running sum up to its
                            // entry. With totalDays 16, remaining values of 5 and then 2 give
                            // 31.25 and then 43.75. The sum is capped at 99.9.
                            totalpercent += remainingLeave / totalDays * 100f;
                            if (totalpercent >= 100f) {
                                totalpercent = 99.9f;
                            }

                            // Bars were inserted in reverse, so priorities count from the end
                            FitDoughnut.Bar bar = doughnut.getBars().get(size - 1 - order);
                            bar.percent = totalpercent;

                            // The bar's colour resource id travels with the entry into
                            // summaryItems, so the summary row matches its bar.
                            leaveEntry.addProperty("color", bar.color);

                            summaryItems.add(leaveEntry);
                        }
                    }
                }
            }

            // Nothing to apply for when collective leave is the only allocation, and no one to
            // approve without a supervisor.
            if ((leaveEntries.size() == 1 && hitCutiBersama) || employee.getSupervisor() == null) {
                fab.setVisibility(View.GONE);
            }
            else {
                fab.setVisibility(View.VISIBLE);
            }

            summaryAdapter.notifyDataSetChanged();

            doughnut.setPercent(0f);
            // The final running sum, the remaining share of every entry that got a bar, sets the
            // overall fill.
            doughnut.updateBars(totalpercent);

            // Both labels start at totalDays; the balance switches to remainingDays, and the total
            // and separator appear, only when some days are used. With 16 total and 7 remaining
            // the screen shows 7 and 16; with nothing used it shows only 16.
            String tots = totalDays + "";
            String remaining = totalDays + "";
            totalText.setText(tots);
            balanceText.setText(remaining);

            if (totalDays > 0 && remainingDays < totalDays) {

                remaining = remainingDays + "";
                balanceText.setText(remaining);

                separatorView.setVisibility(View.VISIBLE);
                totalText.setVisibility(View.VISIBLE);
            }

        }
        catch (Exception e) {
        }

    }

}
