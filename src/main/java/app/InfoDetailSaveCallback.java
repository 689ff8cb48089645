/*
 * Handles the detail save response. The progress dialog closes first, and a network error shows
 * the error dialog and keeps the screen open. Any other outcome finishes the screen.
 */
package app;

import android.app.Activity;
import android.util.Log;

import id.co.melleno.mone.InfoDetailEditActivity;
import id.co.melleno.mone.api.model.EmployeeData;

import app.network.ApiCallback;
import app.network.storage.DataStore;

import retrofit2.Response;

public class InfoDetailSaveCallback extends ApiCallback<EmployeeData> {

    public final InfoDetailEditActivity activity;

    public InfoDetailSaveCallback(final InfoDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(final Response<EmployeeData> response, final Throwable t) {
        activity.progressDialog.dismiss();
        if (networkError) {
            activity.apiManager.showErrorDialog();
            return;
        }

        if (!failed) {
            EmployeeData newData = response.body();
            // Only a non-null body updates the stored "user_profile" and sets result code 111
            // (RESULT_FIRST_USER is 1); a failure or empty body finishes without setting a result
            // here.
            if (newData != null) {
                Log.i("HTTP_OK", "done: " + newData.getIdentityNumber());
                activity.userProfile.setEmployee(newData);
                DataStore prefs = activity.sessionStore;
                prefs.put("user_profile", activity.userProfile);
                prefs.flush();
                activity.setResult(Activity.RESULT_FIRST_USER+110);
            }
        }
        activity.finish();
    }

}
