/*
 * Follows LoginRedirectCallback in the login chain. It reads the Location header of the authorize
 * reply, extracts the code query parameter and exchanges it through requestTokenWithCode, handing
 * the reply to LoginTokenCallback. A failed call, a missing header or a missing code re-enables
 * the form and shows the credentials error. A network error instead closes the progress dialog and
 * shows the error dialog.
 */
package app;

import com.google.gson.JsonObject;

import id.co.melleno.mone.LoginActivity;
import id.co.melleno.mone.api.model.AccessToken;

import app.network.ApiCallback;

import retrofit2.Call;
import retrofit2.Response;

public class LoginAuthCodeCallback extends ApiCallback<JsonObject> {

    public final LoginActivity activity;

    public LoginAuthCodeCallback(LoginActivity activity) {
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
            String redirectUri = "";
            try {
                // Headers.get returns null for a missing header; the null check below routes that
                // to the error path.
                redirectUri = response.headers().get("location");
            } catch (Exception ignored) { }
            if (redirectUri != null && !"".equals(redirectUri)) {
                // "cb?code=abc&state=x" gives "abc". With no ?code= match the code stays empty.
                String code = redirectUri.matches(".*\\?code=([^&]+).*")
                        ? redirectUri.replaceAll(".*\\?code=([^&]+).*", "$1") : "";
                if (!"".equals(code)) {
                    // The form stays disabled while the token request is in flight;
                    // LoginTokenCallback re-enables it on failure.
                    activity.setFormEnabled(false);
                    Call<AccessToken> tokenCall = activity.authService.requestTokenWithCode(
                            "authorization_code", code,
                            activity.redirectUri, activity.clientId,
                            activity.clientSecret, activity.scope,
                            activity.state);
                    tokenCall.enqueue(new LoginTokenCallback(activity));
                    return;
                }
            }
        }
        // Reached after a failed call, a missing Location header or an empty code.
        activity.setFormEnabled(true);
        activity.showError("Email atau Kata sandi salah");
    }
}
