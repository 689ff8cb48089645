/*
 * Handles the redirect followed after the cookie step. It URL-decodes the Location header and
 * posts to that authorize URL with the joined cookies, passing the reply to LoginAuthCodeCallback.
 * A failed call or a missing header shows the credentials error; a network error shows the error
 * dialog.
 */
package app;

import com.google.gson.JsonObject;

import id.co.melleno.mone.LoginActivity;

import app.network.ApiCallback;

import java.net.URLDecoder;

import retrofit2.Call;
import retrofit2.Response;

public class LoginRedirectCallback extends ApiCallback<JsonObject> {

    public final LoginActivity activity;

    public LoginRedirectCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        if (networkError) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            if (!activity.errorDialog.isShowing()) {
                activity.errorDialog.show();
            }
            return;
        }
        if (!failed) {
            // The joined cookie string is kept in cookieHeader and reused as the cookie argument of
            // the authorize call.
            activity.cookieHeader = activity.joinCookies();
            String authorizeUri = "";
            try {
                // Decoding turns %3F into ? and %3D into =, so cb%3Fcode%3Dabc reaches the next
                // step as cb?code=abc. A missing header makes decode throw; the catch leaves the
                // string empty, and the error path follows.
                authorizeUri = URLDecoder.decode(response.headers().get("location"),
                        "UTF-8");
            } catch (Exception ignored) { }
            if (authorizeUri != null && !"".equals(authorizeUri)) {
                Call<JsonObject> authorizeCall = activity.authService.postUrl(
                        authorizeUri, activity.cookieHeader);
                authorizeCall.enqueue(new LoginAuthCodeCallback(activity));
                return;
            }
        }
        activity.setFormEnabled(true);
        activity.showError("Email atau Kata sandi salah");
    }
}
