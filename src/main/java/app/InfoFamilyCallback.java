/*
 * Ends the family data edit when the server answers. The returned employee data goes into the user
 * profile, which is saved under "user_profile", and the activity then finishes with result 444.
 */
package app;

import id.co.melleno.mone.InfoFamilyEditActivity;
import id.co.melleno.mone.api.model.EmployeeData;

import app.network.ApiCallback;
import app.network.storage.DataStore;

import retrofit2.Response;

public class InfoFamilyCallback extends ApiCallback<EmployeeData> {
    public final InfoFamilyEditActivity activity;

    public InfoFamilyCallback(InfoFamilyEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<EmployeeData> response, Throwable t) {
        this.activity.loadingDialog.dismiss();

        // A network error keeps the screen open and shows the shared error dialog.
        if (this.networkError) {
            this.activity.apiManager.showErrorDialog();
            return;
        }

        // A failed response or an empty body still finishes with 444, but leaves the stored
        // profile unchanged.
        if (!this.failed) {
            EmployeeData employee = response.body();
            if (employee != null) {
                this.activity.userProfile.setEmployee(employee);
                DataStore preferences = this.activity.preferences;
                preferences.put("user_profile", this.activity.userProfile);
                preferences.flush();
            }
        }
        this.activity.setResult(444);
        this.activity.finish();
    }
}
