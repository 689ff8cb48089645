/*
 * Handles the server check of the current password on the confirm screen. A call that did not fail
 * and returned status 200 opens PasswordChangeActivity with the password in the "password" extra,
 * using request code 0; every other outcome shows the error view. A network error instead shows a
 * non-cancelable retry dialog that calls PasswordConfirmActivity.submitPassword again. That path
 * returns before the field and button are enabled.
 */
package app;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.network.ApiCallback;
import id.co.melleno.mone.PasswordChangeActivity;
import id.co.melleno.mone.PasswordConfirmActivity;
import id.co.melleno.mone.api.model.UserProfile;
import retrofit2.Response;

public class PasswordCheckCallback extends ApiCallback<UserProfile> {
    public final PasswordConfirmActivity activity;
    public final String password;

    public PasswordCheckCallback(PasswordConfirmActivity activity, String password) {
        super();
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void handleResult(Response<UserProfile> response, Throwable t) {
        if (networkError) {
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle("Gagal!")
                    .setMessage("Tidak dapat terhubung ke internet")
                    .setCancelable(false)
                    .setPositiveButton("Coba lagi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PasswordConfirmActivity.submitPassword(activity);
                        }
                    })
                    .create()
                    .show();
            return;
        }

        // Resetting before the outcome check hides the error view on success and re-enables input
        // so the user can retry after a rejection.
        activity.errorView.setVisibility(View.GONE);
        activity.passwordField.setEnabled(true);
        activity.submitButton.setEnabled(true);

        // Both tests must pass: a response with failed unset but a code other than 200 still shows
        // the error view.
        if (!failed && response.code() == 200) {
            Intent intent = new Intent(activity, PasswordChangeActivity.class);
            intent.putExtra("password", password);
            activity.startActivityForResult(intent, 0);

        } else {
            activity.errorView.setVisibility(View.VISIBLE);
        }
    }
}
