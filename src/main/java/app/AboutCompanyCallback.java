/*
 * Handles the company reply: a network error closes the progress dialog and shows the
 * no-connection alert; otherwise the vision request starts before binding, and the dialog stays
 * open unless this step fails.
 */
package app;

import app.network.ApiCallback;
import com.google.gson.JsonObject;
import id.co.melleno.mone.AboutActivity;
import retrofit2.Response;

/**
 * Binds the company text, then requests "vision", whose result AboutVisionCallback handles.
 */
public class AboutCompanyCallback extends ApiCallback<JsonObject> {

    public final AboutActivity activity;

    public AboutCompanyCallback(AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        if (networkError) {
            activity.progressDialog.dismiss();
            activity.apiClient.showErrorDialog();
            return;
        }

        activity.loadAboutData("vision", new AboutVisionCallback(activity));

        // failed is tested first, so a non-IO failure, whose response is null, never reaches
        // response.body().
        if (failed || !activity.bindItem(activity.companyText, response.body())) {
            activity.progressDialog.dismiss();
        }
    }
}
