/*
 * Shows one leave claim, picked by the "id" extra, with its dates, allocation name, reason and a
 * status badge, and offers edit and cancel actions. onCreate checks the id, wires the views and
 * calls loadLeaveDetail, which fetches the claim and ends in applyStatusBadge. That method uses
 * the status and the start date to decide which buttons stay visible. The edit form returns on
 * request code 0; a result of 1 reloads the claim and passes 1 back to this screen's caller.
 * Cancelling goes through a confirmation dialog whose listeners receive this activity.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.LeaveDetailDialogListener;
import app.LeaveCancelConfirmListener;
import app.attendance.DateUtils;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.LeaveApi;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

import retrofit2.Response;

public class LeaveDetailActivity extends AppCompatActivity {

    public View container;
    public TextView dateText;
    public TextView typeText;
    public TextView reasonText;
    public TextView statusText;

    /**
     * Non-empty claim id from the intent; onCreate closes the screen without it.
     */
    public String leaveId;
    /**
     * Raw status string from the server; applyStatusBadge maps it to a label.
     */
    public String status;

    public LeaveApi leaveService;
    public TokenManager apiClient;

    public ProgressDialog progressDialog;
    public View buttonWrapper;
    public View editButton;
    public View cancelButton;
    /**
     * Built on the first tap of cancel and reused afterwards.
     */
    public AlertDialog cancelDialog;

    /**
     * Set only when the claim has total_days; applyStatusBadge dereferences it, so it must be set
     * before that method runs.
     */
    public Date startDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_detail);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_leave_detail, "Rincian cuti", false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        Bundle extras = getIntent().getExtras();

        // A missing extras bundle or an empty id both close the screen before any view or service
        // is set up.
        if (extras == null) {
            finish();
            return;
        }

        leaveId = extras.getString("id", "");
        if (TextUtils.isEmpty(leaveId)) {
            finish();
            return;
        }

        progressDialog = new ProgressDialog(this);

        apiClient = new TokenManager(this);
        leaveService = apiClient.retrofit.create(LeaveApi.class);

        container = findViewById(R.id.leave_detail_container);
        dateText = findViewById(R.id.leave_detail_date);
        typeText = findViewById(R.id.leave_detail_type);
        View typeWrapper = findViewById(R.id.leave_detail_type_wrapper);
        reasonText = findViewById(R.id.leave_detail_reason);
        statusText = findViewById(R.id.leave_detail_status);
        editButton = findViewById(R.id.leave_detail_edit);
        cancelButton = findViewById(R.id.leave_detail_cancel);
        buttonWrapper = findViewById(R.id.leave_detail_btn_wrapper);

        // Placeholders remain for any field the loaded claim fails to fill.
        dateText.setText("...");
        typeText.setText("...");
        reasonText.setText("...");

        loadLeaveDetail();

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LeaveDetailActivity.this, LeaveFormActivity.class);
                // Passes editable true and this claim's id; the result returns on request code 0.
                intent.putExtra("editable", true);
                intent.putExtra("id", leaveId);
                startActivityForResult(intent, 0);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cancelDialog == null) {
                    cancelDialog = new AlertDialog.Builder(LeaveDetailActivity.this, R.style.Dialog)
                            .setCancelable(false)
                            .setPositiveButton("OK Batalkan", new LeaveCancelConfirmListener(LeaveDetailActivity.this))
                            .setNegativeButton("Tutup", new LeaveDetailDialogListener(LeaveDetailActivity.this))
                            .setTitle("Informasi")
                            .setMessage("Kamu yakin akan membatalkan pengajuan ini?")
                            .create();
                }
                cancelDialog.show();
            }
        });
    }

    /**
     * Hides the buttons and the badge until the claim arrives, so a reload does not show a stale
     * status or action.
     */
    public final void loadLeaveDetail() {
        buttonWrapper.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

        progressDialog.showWithMessage("Memuat data...");

        leaveService.getClaim(leaveId).enqueue(new ApiCallback<JsonObject>() {

            @Override
            public void handleResult(Response<JsonObject> response, Throwable error) {

                // Dismissed first, so the dialog closes on every outcome, including a network
                // error.
                progressDialog.dismiss();

                if (networkError) {
                    apiClient.showErrorDialog();
                    return;
                }

                if (!failed) {
                    JsonObject responseBody = null;
                    try {
                        responseBody = response.body();
                        if (responseBody != null) {
                            // Dates are parsed as yyyy-MM-dd. More than one day shows start - end,
                            // otherwise only the start date. Without total_days the date keeps its
                            // placeholder.
                            boolean hasTotalDays = responseBody.has("total_days");
                            if (hasTotalDays) {
                                startDate = DateUtils.parseDate(responseBody.get("date_start").getAsString(), "yyyy-MM-dd");
                                String date;
                                if (responseBody.get("total_days").getAsInt() > 1) {

                                    final Date endDate = DateUtils.parseDate(responseBody.get("date_end").getAsString(), "yyyy-MM-dd");
                                    date = DateUtils.formatLongDate(startDate, false) + " - " + DateUtils.formatLongDate(endDate, false);
                                    dateText.setText(date);
                                }
                                else {
                                    date = DateUtils.formatLongDate(startDate, false);
                                    dateText.setText(date);
                                }
                            }
                            JsonObject type = responseBody.get("leave_allocation").getAsJsonObject();
                            String name = type.get("name").getAsString();
                            typeText.setText(name);
                            // A missing field throws into the catch below, so fields set before it
                            // stay and the rest keep "...".
                            String reason = responseBody.get("reason").getAsString();
                            reasonText.setText(reason);
                            status = responseBody.get("status").getAsString();

                            applyStatusBadge(LeaveDetailActivity.this);
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }

        });
    }

    /**
     * Maps status to a label and badge and decides the action buttons. Pending or Diajukan shows
     * the button wrapper with edit hidden. Rejected, approved and canceled get a label and badge
     * but no buttons, and canceled keeps the default badge. An empty status leaves both the
     * wrapper and the badge hidden.
     */
    public static void applyStatusBadge(LeaveDetailActivity context) {
        // Unknown statuses are shown as they come
        String sts = context.status;
        int resid = R.drawable.badge_default;

        context.buttonWrapper.setVisibility(View.GONE);
        context.statusText.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(context.status)) {

            if ("pending".equalsIgnoreCase(context.status) || "Diajukan".equalsIgnoreCase(context.status)) {

                context.buttonWrapper.setVisibility(View.VISIBLE);
                context.editButton.setVisibility(View.GONE);

                sts = "Diajukan";
                resid = R.drawable.badge_info;


            }
            else
            if ("in review".equalsIgnoreCase(context.status)) {

                // In review shows the wrapper but disables both buttons, so it can be neither
                // edited nor cancelled.
                context.buttonWrapper.setVisibility(View.VISIBLE);
                context.editButton.setVisibility(View.GONE);
                context.editButton.setEnabled(false);
                context.cancelButton.setEnabled(false);

                sts = "Ditinjau";
                resid = R.drawable.badge_warning;
            }
            else if ("rejected".equalsIgnoreCase(context.status)) {
                sts = "Ditolak";
                resid = R.drawable.badge_danger;
            }
            else if ("approved".equalsIgnoreCase(context.status)) {
                sts = "Disetujui";
                resid = R.drawable.badge_success;
            }
            else if ("canceled".equalsIgnoreCase(context.status)) {
                sts = "Dibatalkan";
            }

            Calendar calendar = Calendar.getInstance();
            // Formatting and re-parsing both dates drops the time of day, so the comparison is by
            // calendar day: a leave starting today keeps its buttons, while one that started
            // yesterday loses them.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            String dateNow = simpleDateFormat.format(calendar.getTime());
            String dateStart = simpleDateFormat.format(context.startDate.getTime());

            // Leaves that have already started can no longer be changed
            try {
                if (simpleDateFormat.parse(dateNow).compareTo(simpleDateFormat.parse(dateStart)) > 0) {

                    context.buttonWrapper.setVisibility(View.GONE);
                    context.cancelButton.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            context.statusText.setText(sts);
            context.statusText.setBackgroundResource(resid);
            context.statusText.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 on request code 0, from the edit form, is handled: the claim is
        // reloaded, 1 is set as this screen's result, and a snackbar reports the update.
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {

                    loadLeaveDetail();

                    setResult(1);

                    // Built like LeaveActivity.showSnackbar: the custom view goes at index 0 of
                    // the snackbar's layout, with padding and background removed, anchored to
                    // container.
                    View view = getLayoutInflater().inflate(R.layout.simple_snackbar, null);
                    TextView text = view.findViewById(R.id.snackbar_text);
                    text.setText("Cuti berhasil diperbarui");

                    Snackbar snackbar = Snackbar.make(this, container, "", Snackbar.LENGTH_LONG);
                    Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                    snackbarLayout.setPadding(0, 0, 0, 0);

                    snackbarLayout.addView(view, 0);

                    snackbarLayout.setBackgroundResource(android.R.color.transparent);

                    snackbar.show();

                }
                break;

        }
    }
}
