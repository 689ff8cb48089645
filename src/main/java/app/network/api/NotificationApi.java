/*
 * Declares one Retrofit call that posts a notification token registration as a raw JSON body.
 */
package app.network.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NotificationApi {
    @POST("api/v1/notification/tokens")
    Call<JsonObject> registerToken(@Body JsonObject body);
}
