/*
 * Handles the token reply of the login chain. It saves the AccessToken in the activity session and
 * stores the username in the session DataStore. It then builds a ProfileApi on a new
 * TokenManager's Retrofit and fetches the user's profile into LoginProfileCallback. A network
 * error closes the progress dialog and shows the error dialog. Every other failure re-enables the
 * form and shows the credentials error.
 */
package app;

import android.util.Log;

import id.co.melleno.mone.LoginActivity;
import id.co.melleno.mone.api.model.AccessToken;
import id.co.melleno.mone.api.model.UserProfile;

import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.ProfileApi;
import app.network.storage.DataStore;

import retrofit2.Call;
import retrofit2.Response;

public class LoginTokenCallback extends ApiCallback<AccessToken> {

    public final LoginActivity activity;

    public LoginTokenCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<AccessToken> response, Throwable t) {
        if (networkError) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            if (!activity.errorDialog.isShowing()) {
                activity.errorDialog.show();
            }
            return;
        }
        // A successful call with a null body falls to the last branch, which shows the same error
        // without logging.
        if (!failed && response.body() != null) {
            AccessToken token = response.body();
            activity.session.saveToken(token);
            DataStore store = activity.session.store;
            store.stringValues.put("username", activity.username);
            // Flushed so the username is persisted before the profile request is sent.
            store.flush();
            Log.i("ACCESS_TOKEN", "done");
            // Created after saveToken and the flush, so the profile request is issued only once
            // the token and username are in the session.
            TokenManager manager = new TokenManager(activity);
            ProfileApi apiService = manager.retrofit.create(ProfileApi.class);
            Call<UserProfile> getProfile = apiService.getUser(activity.username);
            getProfile.enqueue(new LoginProfileCallback(activity, apiService));
        } else if (failed) {
            activity.setFormEnabled(true);
            activity.showError("Email atau Kata sandi salah");
            // Only the message of t is logged, and only when t is set.
            if (t != null) {
                Log.i("LOGIN_ERROR", "onResponse: " + t.getMessage());
            }
        } else {
            activity.setFormEnabled(true);
            activity.showError("Email atau Kata sandi salah");
        }
    }
}
