/*
 * Shows one team leave request taken from the intent extras and, while it is still pending, lets
 * the leader decide it. onCreate fills the views and picks a mode: with a "status" extra the
 * buttons and the remaining-days row are hidden. Otherwise the approve and reject buttons get
 * their listeners, each built around this activity. approve() uses progressDialog, service and
 * leaveId, which onCreate sets only after it has found extras, so it must not run on an activity
 * that finished early.
 */
package id.co.melleno.mone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import app.LeaveApproveClickListener;
import app.LeaveRejectClickListener;
import app.LeaveDecisionCallback;
import app.LeaveTimDetailBackClickListener;
import app.network.TokenManager;
import app.network.api.LeaveApi;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

/**
 * One team leave request, shown from the extras. The leader approves or rejects it; a history entry
 * (with a "status" extra) only shows its status.
 */
public class LeaveTimDetailActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;
    public TokenManager apiManager;
    public AlertDialog dialog;
    public LeaveApi service;
    public String leaveId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_tim_detail);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_leave_tim_detail, "Rincian cuti", false)
                .setNavigationOnClickListener(new LeaveTimDetailBackClickListener(this));

        // Without extras there is nothing to show, so the activity closes before the service and
        // the progress dialog are created, and those fields stay null.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        apiManager = new TokenManager(this);
        service = apiManager.retrofit.create(LeaveApi.class);
        progressDialog = new ProgressDialog(this);

        // Kept for approve(); getString gives null when the extra is absent, and that null is
        // passed on to approveClaim as it is.
        leaveId = extras.getString("leave_id");
        ((TextView) findViewById(R.id.leave_tim_detail_name)).setText(extras.getString("full_name"));
        ((TextView) findViewById(R.id.leave_tim_detail_designation)).setText(extras.getString("designation_name"));
        ((TextView) findViewById(R.id.leave_tim_detail_period)).setText(extras.getString("period"));
        ((TextView) findViewById(R.id.leave_tim_detail_type)).setText(extras.getString("leave_name"));
        ((TextView) findViewById(R.id.leave_tim_detail_remaining)).setText("Sisa cuti " + extras.getInt("remaining") + " hari");
        ((TextView) findViewById(R.id.leave_tim_detail_reason)).setText(extras.getString("reason"));

        String avatar = extras.getString("avatar");
        // isEmpty catches both null and an empty string, and with no avatar the image view keeps
        // its layout drawable. A 200 by 200 crop URL is loaded, and the same fallback drawable
        // covers both loading and errors.
        if (!TextUtils.isEmpty(avatar)) {
            ImageView avatarImage = findViewById(R.id.leave_tim_detail_avatar);
            Picasso.get().load(AppUtilsKt.getCroppedImageUrl(avatar, 200, 200))
                    .placeholder(R.drawable.ic_no_image2).error(R.drawable.ic_no_image2).into(avatarImage);
        }

        TextView statusText = findViewById(R.id.leave_tim_detail_status);
        View buttonWrapper = findViewById(R.id.leave_tim_detail_buttons);
        String status = extras.getString("status");
        if (status != null) {
            // A history entry is already decided, so it has nothing to approve or reject, and its
            // extras carry no remaining days.
            statusText.setText(status);
            buttonWrapper.setVisibility(View.GONE);
            findViewById(R.id.leave_tim_detail_remaining).setVisibility(View.GONE);
        } else {
            // Pending request: the status line is hidden, and only in this branch do the buttons
            // get listeners.
            statusText.setVisibility(View.GONE);
            findViewById(R.id.leave_tim_detail_approve).setOnClickListener(new LeaveApproveClickListener(this));
            findViewById(R.id.leave_tim_detail_reject).setOnClickListener(new LeaveRejectClickListener(this));
        }
    }

    /**
     * Sends the approval ("OK Setuju" and its retry); the rejection is sent by
     * LeaveRejectConfirmListener. LeaveDecisionCallback sets result 2 and closes on success.
     */
    public void approve() {
        // Shown before the call is queued so it covers the wait; LeaveDecisionCallback receives
        // this activity to handle the reply.
        progressDialog.showWithMessage("Mengirim data...");
        service.approveClaim(leaveId).enqueue(new LeaveDecisionCallback(this));
    }
}
