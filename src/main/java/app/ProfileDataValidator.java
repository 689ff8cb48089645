/*
 * Checks a profile attachments object for a non-empty "url" under "ktp", "kk" and "foto", adding
 * each failing key name to the caller's errors list. The list is then stored under "invalid_data"
 * in the activity's preferences and flushed. After that the activity shows its incomplete-data
 * dialog if the list has any entry, or otherwise handles the notification. This runs in finally,
 * so it happens even when a check throws.
 */
package app;

import android.text.TextUtils;

import app.network.api.AttachmentRepository;
import com.google.gson.JsonObject;
import id.co.melleno.mone.HomeActivity;

import java.util.List;

public class ProfileDataValidator implements AttachmentRepository.JsonResultCallback {

    public final HomeActivity activity;
    public final List errors;

    public ProfileDataValidator(HomeActivity activity, List errors) {
        this.activity = activity;
        this.errors = errors;
    }

    @Override
    public void onResult(JsonObject data) {
        try {
            // A missing key, JSON null, missing "url" or empty URL counts as absent; a non-object
            // value throws and skips the checks after it.
            if (!data.has("ktp") || data.get("ktp").isJsonNull() || !data.get("ktp").getAsJsonObject().has("url") || TextUtils.isEmpty(data.get("ktp").getAsJsonObject().get("url").getAsString())) {
                this.errors.add("ktp");
            }

            if (!data.has("kk") || data.get("kk").isJsonNull() || !data.get("kk").getAsJsonObject().has("url") || TextUtils.isEmpty(data.get("kk").getAsJsonObject().get("url").getAsString())) {
                this.errors.add("kk");
            }

            if (!data.has("foto") || data.get("foto").isJsonNull() || !data.get("foto").getAsJsonObject().has("url") || TextUtils.isEmpty(data.get("foto").getAsJsonObject().get("url").getAsString())) {
                this.errors.add("foto");
            }

        } catch (Exception ignored) {

        } finally {
            // The list is not cleared here, so any entries it held before this call are saved too
            // and also lead to the incomplete dialog.
            this.activity.preferences.put("invalid_data", this.errors);
            this.activity.preferences.flush();

            if (this.errors.size() > 0) {
                this.activity.showIncompleteDialog();

            } else {
                this.activity.handleNotification();
            }
        }
    }
}
