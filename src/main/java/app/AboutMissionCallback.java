/*
 * Runs the second step of the about-screen load chain. It reopens the progress dialog if needed,
 * hides the gallery and starts the gallery request, and only then binds the mission text. The
 * gallery request is sent whether or not this response failed, so the chain reaches
 * AboutGalleryCallback either way.
 */
package app;

import android.view.View;

import app.network.ApiCallback;
import com.google.gson.JsonObject;
import id.co.melleno.mone.AboutActivity;
import java.util.HashMap;
import retrofit2.Response;

/**
 * Binds the mission text, then requests the five items sorted by "-created_at" for
 * AboutGalleryCallback.
 */
public class AboutMissionCallback extends ApiCallback<JsonObject> {

    public final AboutActivity activity;

    public AboutMissionCallback(AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        // Reopens the dialog when the vision step closed it, because the gallery request below
        // still has to finish.
        if (!activity.progressDialog.isShowing()) {
            activity.progressDialog.showWithMessage("Memuat data...");
        }

        // Stays hidden until AboutGalleryCallback gets at least one item.
        activity.galleryWrapper.setVisibility(View.GONE);

        HashMap<String, String> galleryParam = new HashMap<>();
        galleryParam.put("size", "5");
        galleryParam.put("sort", "-created_at");
        activity.apiService.getCmsByKind("gallery", galleryParam).enqueue(new AboutGalleryCallback(activity));

        // The dialog is dismissed here only when the call failed or bindItem returns false;
        // otherwise it stays open for the gallery callback to close.
        if (failed || !activity.bindItem(activity.missionText, response.body())) {
            activity.progressDialog.dismiss();
        }
    }
}
