/*
 * Shows a team member's profile once the request returns. The loading dialog closes first, and a
 * network error shows the error dialog. A failed response, an empty body or any exception from
 * showing the profile finishes the screen instead.
 */
package app;

import id.co.melleno.mone.TeamDetailActivity;
import id.co.melleno.mone.api.model.UserProfile;

import app.network.ApiCallback;

import retrofit2.Response;

public class TeamDetailCallback extends ApiCallback<UserProfile> {

    public final TeamDetailActivity activity;

    public TeamDetailCallback(final TeamDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(final Response<UserProfile> response, final Throwable t) {
        activity.loadingDialog.dismiss();
        if (networkError) {
            activity.apiClient.showErrorDialog();
            return;
        }

        if (!failed) {
            try {
                UserProfile userProfile = response.body();
                if (userProfile != null) {
                    activity.showProfile(userProfile);
                } else {
                    activity.finish();
                }
            } catch (Exception e) {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }
}
