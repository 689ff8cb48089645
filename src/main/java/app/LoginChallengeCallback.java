/*
 * First login step. It stores the response cookies, takes the login_challenge from the redirect
 * location, and hands it to LoginActivity.sendLogin. Any other outcome apart from a network error
 * re-enables the form and shows the wrong-credentials message.
 */
package app;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import id.co.melleno.mone.LoginActivity;

import app.network.ApiCallback;

import retrofit2.Response;

public class LoginChallengeCallback extends ApiCallback<JsonObject> {
    public final LoginActivity activity;

    public LoginChallengeCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        if (this.networkError) {
            if (this.activity.progressDialog.isShowing()) this.activity.progressDialog.dismiss();
            if (!this.activity.errorDialog.isShowing()) this.activity.errorDialog.show();
            return;
        }

        if (!this.failed) {
            try {
                // The cookies are saved before sendLogin runs, so the next request can send them.
                this.activity.storeCookies(response.headers().values("set-cookie"));
                String location = response.headers().get("location");
                if (location != null && !"".equals(location)) {
                    // The value of login_challenge is taken, e.g. "...?login_challenge=ab12&x=1"
                    // gives "ab12". With no such parameter it stays empty, and the login fails.
                    String loginChallenge = location.matches(".*login_challenge=([^&]+).*")
                            ? location.replaceAll(".*login_challenge=([^&]+).*", "$1") : "";
                    if (!TextUtils.isEmpty(loginChallenge)) {
                        LoginActivity.sendLogin(this.activity, loginChallenge);
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // This is reached on a failed response, on a location without a challenge, and on any
        // exception.
        this.activity.setFormEnabled(true);
        this.activity.showError("Email atau Kata sandi salah");
    }
}
