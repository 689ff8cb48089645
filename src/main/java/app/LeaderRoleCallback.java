/*
 * Reads the signed-in user's roles for the leave menu, then requests the team leader claims and
 * hands them to LeaveMenuCallback. A failed response shows a session-expired alert. Its button
 * clears the stored session, opens the login screen and finishes this one.
 */
package app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;

import id.co.melleno.mone.LeaveMenuActivity;
import id.co.melleno.mone.LoginActivity;
import id.co.melleno.mone.api.model.UserProfile;
import id.co.melleno.mone.api.model.UserRole;

import java.util.HashMap;

import app.network.ApiCallback;
import app.util.AppUtilsKt;

import retrofit2.Response;

public class LeaderRoleCallback extends ApiCallback<UserProfile> {

    public final LeaveMenuActivity activity;

    public LeaderRoleCallback(final LeaveMenuActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void handleResult(final Response<UserProfile> response, final Throwable t) {
        if (failed) {
            activity.loadingDialog.dismiss();
            AppUtilsKt.showAlert(activity, "Ooops", "Maaf sesi login telah habis, silahkan login kembali",
                    (dialog, which) -> {
                        activity.loadingDialog.dismiss();
                        activity.apiClient.session.clearSession();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing login screen forward and
                        // closes the activities above it in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        // Passing 0 for both animations switches screens without a transition.
                        activity.overridePendingTransition(0, 0);
                        activity.finish();
                    });
        } else {
            try {
                UserProfile body = response.body();
                // Empty or missing roles leave isLeader unchanged; the claims request below is
                // still sent, with an empty parameter map.
                if (body != null && body.getRoles() != null && body.getRoles().size() > 0) {
                    for (UserRole role : body.getRoles()) {
                        Log.v("userdata", role.getName());

                        // Roles are matched by exact name. Any match sets isLeader, which
                        // LeaveMenuCallback reads to add the team entry.
                        if ("ROLE_LEADER".equals(role.getName())) {
                            activity.isLeader = true;
                        }
                    }
                }
                // The list is requested only after the roles are read, so isLeader is already set
                // when LeaveMenuCallback runs.
                HashMap<String, String> params = new HashMap<>();
                activity.leaveService.getTeamLeaderClaims(params).enqueue(new LeaveMenuCallback(activity));
            } catch (Exception e) {
                // Any exception from reading the roles or starting the request is logged under
                // HOME_ERROR instead of propagating.
                Log.e("HOME_ERROR", e.getMessage());
            }
        }
    }
}
