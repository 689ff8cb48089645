/*
 * Handles the answer to the login form post. On success, the response cookies are stored, and a
 * redirect is followed with all joined cookies through a LoginRedirectCallback. Every other
 * outcome re-enables the form and shows an error chosen from the body's "status" and "message".
 */
package app;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;

import id.co.melleno.mone.LoginActivity;

import app.network.ApiCallback;

import retrofit2.Response;

public class LoginCallback extends ApiCallback<JsonObject> {
    public final LoginActivity activity;

    public LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        // A network error shows the error dialog but does not re-enable the form.
        if (this.networkError) {
            if (this.activity.progressDialog.isShowing()) this.activity.progressDialog.dismiss();
            if (!this.activity.errorDialog.isShowing()) this.activity.errorDialog.show();
            return;
        }

        if (!this.failed) {
            // The cookies are stored before the redirect is followed, so joinCookies already
            // includes those set by this response.
            this.activity.storeCookies(response.headers().values("set-cookie"));

            String location = "";
            try {
                location = response.headers().get("location");
            } catch (Exception ignored) {
            }

            // A missing location header gives null, which TextUtils.isEmpty treats as empty, so a
            // success without a redirect falls through to the error handling.
            if (!TextUtils.isEmpty(location)) {
                activity.authService.followUrl(location, activity.joinCookies()).enqueue(new LoginRedirectCallback(activity));
                return;
            }
        }

        activity.setFormEnabled(true);

        boolean handled = false;
        if (response != null) {
            try {
                JsonObject body = response.body();
                if (body != null && body.has("status")) {
                    // A "status" that is not a number throws here. It is logged at the catch below
                    // and then handled by the message checks.
                    int status = body.get("status").getAsInt();
                    Log.i("HTTP_LOGIN_ERROR", "done: " + status);
                    if (status == 409) {
                        activity.showError("Akun sudah digunakan di perangkat lain");
                        handled = true;
                    }
                }
            } catch (Exception e) {
                Log.e("HTTP_LOGIN_ERROR", "done: " + e.getMessage());
            }
        }

        // A missing body (an error status or no response) or one without "status" and "message"
        // gets the wrong-credentials message that the other login steps show.
        if (!handled) {
            JsonObject body = response != null ? response.body() : null;
            if (body == null || !body.has("status") || !body.has("message")) {
                activity.showError("Email atau Kata sandi salah");
                return;
            }
            // The status is compared as text here. For example, a status of 401 with a message
            // containing "Password" shows "Password salah".
            if (body.get("status").getAsString().equals("401")) {
                if (body.get("message").getAsString().equals("Email tidak ditemukan")) {
                    activity.showError("Email salah / belum terdaftar");
                    return;
                }
                if (body.get("message").getAsString().toLowerCase().contains("password")) {
                    activity.showError("Password salah");
                    return;
                }
            }

            // Any other status or message is shown to the user exactly as the server sent it.
            activity.showError(body.get("message").getAsString());
        }
    }
}
