/*
 * Final login step. It takes the fetched UserProfile and sends it back through updateUser. It then
 * opens HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and no transition animation, and finishes the
 * login screen. A failed fetch or an empty body skips the update but still ends on HomeActivity.
 * The update result is never inspected.
 */
package app;

import android.content.Intent;

import id.co.melleno.mone.HomeActivity;
import id.co.melleno.mone.LoginActivity;
import id.co.melleno.mone.api.model.UserProfile;

import app.network.ApiCallback;
import app.network.api.ProfileApi;

import retrofit2.Call;
import retrofit2.Response;

public class LoginProfileCallback extends ApiCallback<UserProfile> {
    public final LoginActivity activity;
    public final ProfileApi apiService;

    public LoginProfileCallback(LoginActivity activity, ProfileApi apiService) {
        this.activity = activity;
        this.apiService = apiService;
    }

    @Override
    public void handleResult(Response<UserProfile> response, Throwable t) {
        if (!failed) {
            UserProfile profile = response.body();
            if (profile != null) {
                // The profile is sent back unchanged, keyed by its own id.
                Call<UserProfile> updateCall = apiService.updateUser(profile.getId(), profile);
                updateCall.enqueue(new ApiCallback<UserProfile>() {
                    @Override
                    public void handleResult(Response<UserProfile> response, Throwable t) {
                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        // overridePendingTransition(0, 0) turns off the animation for this screen
                        // switch.
                        activity.overridePendingTransition(0, 0);
                        activity.finish();
                    }
                });
                return;
            }
        }
        // Fallback for a failed fetch or a null profile: the same navigation runs without the
        // update call.
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
