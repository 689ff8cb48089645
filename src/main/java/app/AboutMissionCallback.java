package app;

import app.network.ApiCallback;
import com.google.gson.JsonObject;
import id.co.melleno.mone.AboutActivity;
import retrofit2.Response;

/**
 * Binds the vision text, then requests "mission", whose result AboutGalleryCallback handles.
 */
public class AboutMissionCallback extends ApiCallback<JsonObject> {

    public final AboutActivity activity;

    public AboutMissionCallback(AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        // Requested whatever this result was; only a failed call or bind closes the dialog.
        activity.loadAboutData("mission", new AboutGalleryCallback(activity));

        if (failed || !activity.bindItem(activity.visionText, response.body())) {
            activity.progressDialog.dismiss();
        }
    }
}
