package app;

import android.view.View;

import app.network.ApiCallback;
import com.google.gson.JsonObject;
import id.co.melleno.mone.AboutActivity;
import java.util.HashMap;
import retrofit2.Response;

/**
 * Binds the mission text, then requests the five items sorted by "-created_at" for
 * AboutGalleryListCallback.
 */
public class AboutGalleryCallback extends ApiCallback<JsonObject> {

    public final AboutActivity activity;

    public AboutGalleryCallback(AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        // Reopens loading if an earlier failed bind dismissed it.
        if (!activity.progressDialog.isShowing()) {
            activity.progressDialog.showWithMessage("Memuat data...");
        }

        // Stays hidden until AboutGalleryListCallback gets at least one item.
        activity.galleryWrapper.setVisibility(View.GONE);

        HashMap<String, String> galleryParam = new HashMap<>();
        galleryParam.put("size", "5");
        galleryParam.put("sort", "-created_at");
        activity.apiService.getCmsByKind("gallery", galleryParam).enqueue(new AboutGalleryListCallback(activity));

        if (failed || !activity.bindItem(activity.missionText, response.body())) {
            activity.progressDialog.dismiss();
        }
    }
}
