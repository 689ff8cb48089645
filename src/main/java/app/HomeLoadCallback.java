/*
 * Handles the home screen's slide response: each item in "items" becomes a carousel fragment whose
 * arguments carry that item, serialized to JSON, under "data". After a call that did not fail, it
 * reads the cached mobile settings from the "secure_data" store. When they have no "expires_in" or
 * it has passed, it requests fresh settings, which SettingsRefreshCallback stores with a new
 * expiry. A failed call hides the slides and skips the settings check.
 */
package app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.network.ApiCallback;
import app.network.storage.DataStore;
import app.network.TokenManager;
import app.network.api.MobileSettingsApi;
import app.attendance.ui.CarouselAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import id.co.melleno.mone.HomeActivity;

import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeLoadCallback extends ApiCallback<JsonObject> {
    public final HomeActivity activity;

    public HomeLoadCallback(HomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        activity.hideLoading();

        if (failed) {
            activity.setSlidesVisible(false);

        } else {
            try {
                JsonObject body = response.body();
                if (body != null) {
                    // A missing "items" key makes getAsJsonArray throw on null; the catch then
                    // skips the slides, but the settings check below still runs.
                    JsonArray slideItems = body.get("items").getAsJsonArray();

                    // A missing or empty list keeps the previous slides, and setSlidesVisible is not
                    // called.
                    if (slideItems != null && slideItems.size() > 0) {
                        // Load dynamic fragments
                        activity.slides.clear();

                        for (int i = 0; i < slideItems.size(); i++) {
                            JsonObject data = slideItems.get(i).getAsJsonObject();
                            // Each item gets its own fragment and Bundle; if serialization throws,
                            // the fragment is still added, with a bundle that has no "data".
                            Fragment slide = new CarouselAdapter.CarouselFragment();

                            Bundle bundle = new Bundle();

                            try {
                                Gson gson = new Gson();
                                bundle.putString("data", gson.toJson(data));

                            } catch (Exception ignored) {

                            }

                            slide.setArguments(bundle);
                            activity.slides.add(slide);
                        }

                        activity.setSlidesVisible(true);
                    }
                }

            } catch (Exception ignored) {

            }

            JsonObject setting = new DataStore(activity, "secure_data").read("mobile_settings", JsonObject.class);
            if (setting == null) {
                setting = new JsonObject();
            }

            // "expires_in" is compared with System.currentTimeMillis, so it is read as epoch
            // milliseconds; a value equal to the current time already counts as expired and
            // triggers a request.
            if (!setting.has("expires_in") || (setting.has("expires_in") && setting.get("expires_in").getAsLong() <= System.currentTimeMillis())) {
                Retrofit retrofit = TokenManager.createRetrofit(
                        activity.apiClient.baseUrl, null, activity.apiClient.context);
                MobileSettingsApi mobileSettingsApi = retrofit.create(MobileSettingsApi.class);
                mobileSettingsApi.getMobileSettings().enqueue(new SettingsRefreshCallback(activity));
            }
        }
    }
}
