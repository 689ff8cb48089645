/*
 * Stores fresh mobile settings in the "secure_data" store under "mobile_settings", stamped with an
 * "expires_in" time; HomeLoadCallback checks that time before fetching them again. A failure, a
 * network error, an empty body or an exception leaves the cached settings as they were.
 */
package app;

import android.util.Log;

import app.network.ApiCallback;
import app.network.storage.DataStore;
import com.google.gson.JsonObject;
import id.co.melleno.mone.HomeActivity;
import retrofit2.Response;

public class SettingsRefreshCallback extends ApiCallback<JsonObject> {

    public final HomeActivity activity;

    public SettingsRefreshCallback(HomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        if (failed || networkError) {
            return;

        }

        try {
            JsonObject resp = response.body();
            if (resp != null) {
                Log.i("HTTP_HOME", "UPDATING SERVER SETTINGS");

                // Set expiry 3 days from now
                long expTime = System.currentTimeMillis() + (3 * 24 * 60 * 60 * 1000);
                // 3 * 24 * 60 * 60 * 1000 evaluates to 259,200,000 ms, which fits in an int before
                // it is added to the long time.
                resp.addProperty("expires_in", expTime);
                new DataStore(activity, "secure_data").put("mobile_settings", resp).flush();
            }

        } catch (Exception ex) {
            // ignore error
        }
    }
}
