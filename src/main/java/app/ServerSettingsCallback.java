/*
 * Loads the server's mobile settings on the login screen. On success it copies help_number into
 * helpPhoneNumber, caches the whole JSON under mobile_settings and shows the help button. It may
 * also show the update dialog based on version_number. If the help button is still hidden
 * afterwards, the cached settings are read back and their help_number reveals it.
 */
package app;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;

import id.co.melleno.mone.LoginActivity;

import app.network.ApiCallback;
import app.network.storage.DataStore;
import app.util.AppUtilsKt;

import retrofit2.Response;

public class ServerSettingsCallback extends ApiCallback<JsonObject> {

    public final LoginActivity activity;
    public final DataStore settingsCache;

    public ServerSettingsCallback(LoginActivity activity, DataStore settingsCache) {
        this.activity = activity;
        this.settingsCache = settingsCache;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        if (!failed) {
            JsonObject settings = response.body();
            if (settings != null) {
                try {
                    // help_number is read before caching. A response without it throws here, so it
                    // is neither cached nor applied, and the fallback below uses the earlier
                    // cached copy.
                    activity.helpPhoneNumber = settings.get("help_number").getAsString();
                    settingsCache.put("mobile_settings", settings);
                    settingsCache.flush();
                    activity.helpButton.setVisibility(View.VISIBLE);
                    if (settings.has("version_number")) {
                        String newVersion = settings.get("version_number").getAsString();
                        if (!TextUtils.isEmpty(newVersion)) {
                            // Compares the built-in version string with the server's; only a
                            // positive result shows the update dialog, and an empty version_number
                            // skips the check.
                            int comparison = AppUtilsKt.compareVersions("1.0.57",
                                    newVersion);
                            if (comparison > 0) {
                                LoginActivity.showUpdateDialog(activity);
                            }
                        }
                    }
                } catch (Exception ignored) { }
            }
        }
        // Visibility doubles as the success flag: the button is hidden here only if the fresh
        // settings were not applied and it was not already shown.
        if (activity.helpButton.getVisibility() != View.VISIBLE) {
            JsonObject cachedSettings = settingsCache.read(
                    "mobile_settings", JsonObject.class);
            boolean hasHelpNumber = false;
            if (cachedSettings != null && cachedSettings.has("help_number")) {
                try {
                    activity.helpPhoneNumber = cachedSettings.get("help_number").getAsString();
                    hasHelpNumber = true;
                } catch (Exception ignored) { }
                // The button is shown only when the cached help_number could be read as a string.
                if (hasHelpNumber) {
                    Log.i("HTTP_HELP_NUMBER", "getServerSettings: " + activity.helpPhoneNumber);
                    activity.helpButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
