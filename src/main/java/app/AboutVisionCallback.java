/*
 * Runs the first handled step of the about-screen chain. It requests "mission" before binding the
 * vision text, so the chain continues even when this response failed or could not be bound.
 */
package app;

import app.network.ApiCallback;
import com.google.gson.JsonObject;
import id.co.melleno.mone.AboutActivity;
import retrofit2.Response;

/**
 * Binds the vision text, then requests "mission", whose result AboutMissionCallback handles.
 */
public class AboutVisionCallback extends ApiCallback<JsonObject> {

    public final AboutActivity activity;

    public AboutVisionCallback(AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        activity.loadAboutData("mission", new AboutMissionCallback(activity));

        // The dialog closed here on failure is reopened by AboutMissionCallback when it finds it
        // not showing.
        if (failed || !activity.bindItem(activity.visionText, response.body())) {
            activity.progressDialog.dismiss();
        }
    }
}
