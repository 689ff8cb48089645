/*
 * Caches the mobile settings from the main screen's request in the given store, then compares the
 * built-in "1.0.57" with the server's "version_number". A compareVersions result above 0 opens the
 * update dialog; otherwise the splash logo starts its zoom animation. A failure, an empty body or
 * a response without "version_number" returns without doing either.
 */
package app;

import android.text.TextUtils;

import app.network.ApiCallback;
import app.network.storage.DataStore;
import app.util.AppUtilsKt;
import com.google.gson.JsonObject;
import id.co.melleno.mone.MainActivity;
import retrofit2.Response;

public class SettingsVersionCallback extends ApiCallback<JsonObject> {

    public final MainActivity activity;
    public final DataStore settingsCache;

    public SettingsVersionCallback(MainActivity activity, DataStore settingsCache) {
        super();
        this.activity = activity;
        this.settingsCache = settingsCache;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        if (failed) {
            return;

        }

        JsonObject serverResponse = response.body();
        if (serverResponse == null) {
            return;

        }

        try {
            settingsCache.put("mobile_settings", serverResponse);
            settingsCache.flush();

            if (serverResponse.has("version_number")) {
                String newVersion = serverResponse.get("version_number").getAsString();

                // An empty version string also takes the animation branch, so only a present,
                // non-empty version can open the update dialog.
                if (!TextUtils.isEmpty(newVersion) && AppUtilsKt.compareVersions("1.0.57", newVersion) > 0) {
                    MainActivity.showUpdateDialog(activity);

                } else {
                    activity.splashLogo.startAnimation(activity.zoomAnimation);
                }
            }

        } catch (Exception ex) {
            // ignore error
        }
    }
}
