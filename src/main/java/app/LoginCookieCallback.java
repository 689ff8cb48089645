/*
 * Handles the reply to a login request. It stores every Set-Cookie header on the activity, then
 * follows the Location redirect with the joined cookies and passes the reply to
 * LoginRedirectCallback. A failed call or a missing Location header re-enables the form and shows
 * the credentials error. A network error closes the progress dialog and shows the error dialog.
 */
package app;

import com.google.gson.JsonObject;

import id.co.melleno.mone.LoginActivity;

import app.network.ApiCallback;

import java.util.List;

import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Response;

public class LoginCookieCallback extends ApiCallback<JsonObject> {

    public final LoginActivity activity;

    public LoginCookieCallback(LoginActivity activity) {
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
            Headers headers = response.headers();
            List<String> cookies = headers.values("set-cookie");
            // Cookies are stored before joinCookies is called below, so the redirect request
            // carries the cookies from this reply.
            activity.storeCookies(cookies);
            String redirectUri = "";
            try {
                redirectUri = response.headers().get("location");
            } catch (Exception ignored) { }
            // A null or empty Location means there is no redirect to follow, so control falls
            // through to the error message.
            if (redirectUri != null && !"".equals(redirectUri)) {
                Call<JsonObject> redirectCall = activity.authService.followUrl(
                        redirectUri, activity.joinCookies());
                redirectCall.enqueue(new LoginRedirectCallback(activity));
                return;
            }
        }
        activity.setFormEnabled(true);
        activity.showError("Email atau Kata sandi salah");
    }
}
