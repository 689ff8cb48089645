/*
 * Fills the about screen's gallery from a JSON response: each entry of its "items" array is copied
 * into the activity's list, and then the adapter is refreshed. The progress dialog is dismissed
 * first, so it closes on failure, on an empty list and on a parse error alike. Only a non-empty
 * list shows the gallery wrapper and wires the gallery button.
 */
package app;

import android.view.View;

import app.network.ApiCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import id.co.melleno.mone.AboutActivity;
import retrofit2.Response;

public class AboutGalleryCallback extends ApiCallback<JsonObject> {

    public final AboutActivity activity;

    public AboutGalleryCallback(AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        activity.progressDialog.dismiss();

        if (failed) {
            return;

        }

        try {
            JsonObject resp = response.body();
            if (resp != null) {
                // If "items" is absent, get returns null and getAsJsonArray throws; the catch
                // swallows that and the wrapper stays hidden.
                JsonArray galleryItems = resp.get("items").getAsJsonArray();

                if (galleryItems != null && galleryItems.size() > 0) {
                    activity.galleryWrapper.setVisibility(View.VISIBLE);

                    // Clearing first replaces the previous entries instead of appending to them.
                    activity.galleryItems.clear();

                    for (int i = 0; i < galleryItems.size(); i++) {
                        JsonObject data = galleryItems.get(i).getAsJsonObject();
                        activity.galleryItems.add(data);
                    }

                    activity.galleryAdapter.notifyDataSetChanged();
                    activity.galleryButton.setOnClickListener(new AboutGalleryClickListener(activity));
                }
            }

        } catch (Exception ignored) {

        }
    }
}
