/*
 * Closes the contact edit screen after its save request. The progress dialog is dismissed first. A
 * network error shows the error dialog and keeps the screen open. Any other outcome finishes the
 * screen with result code 333, whether or not the save succeeded.
 */
package app;

import id.co.melleno.mone.InfoContactEditActivity;
import id.co.melleno.mone.api.model.EmployeeData;

import app.network.ApiCallback;
import app.network.storage.DataStore;

import retrofit2.Response;

public class ContactSaveCallback extends ApiCallback<EmployeeData> {

    public final InfoContactEditActivity activity;

    public ContactSaveCallback(final InfoContactEditActivity activity) {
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
            // Only a non-null body replaces the cached profile, which is written under
            // "user_profile" and flushed.
            if (newData != null) {
                activity.userProfile.setEmployee(newData);
                DataStore prefs = activity.sessionStore;
                prefs.put("user_profile", activity.userProfile);
                prefs.flush();
            }
        }
        activity.setResult(333);
        activity.finish();
    }
}
