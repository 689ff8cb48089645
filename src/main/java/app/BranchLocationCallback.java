/*
 * Handles the branch location response for the attendance screen. A network error closes any open
 * progress dialog and shows the client's error dialog. Otherwise the server date is passed to the
 * activity. A failed or empty result then shows an alert whose button closes the screen, while a
 * result with items is stored under "branches" and handed to setBranches.
 */
package app;

import id.co.melleno.mone.AttendanceActivity;
import id.co.melleno.mone.api.model.BranchLocation;

import app.network.ApiCallback;
import app.util.AppUtilsKt;

import retrofit2.Response;

public class BranchLocationCallback extends ApiCallback<BranchLocation> {

    public final AttendanceActivity activity;

    public BranchLocationCallback(final AttendanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(final Response<BranchLocation> response, final Throwable t) {
        if (networkError) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.apiClient.showErrorDialog();
        } else {
            // The date header is read before the failure check, so the server date is set even
            // when no locations come back.
            activity.setServerDate(response.headers().get("date"));
            if (failed || response.body() == null ||
                    response.body().getItems() == null ||
                    response.body().getItems().size() < 1) {
                activity.progressDialog.dismiss();
                AppUtilsKt.showAlert(
                        activity,
                        "Kesalahan",
                        "Tidak menemukan lokasi",
                        (dialog, which) -> {
                            dialog.dismiss();
                            activity.finish();
                        });
            } else {
                activity.preferences.put("branches", response.body());
                activity.setBranches(response.body().getItems());
            }
        }
    }
}
