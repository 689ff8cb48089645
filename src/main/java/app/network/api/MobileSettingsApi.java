/*
 * Declares one Retrofit call that reads the mobile settings JSON file from the uploads path.
 */
package app.network.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MobileSettingsApi {

    @GET("uploads/mobile_settings.json")
    Call<JsonObject> getMobileSettings();

}
