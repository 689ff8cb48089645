/*
 * Declares Retrofit calls that read CMS content as raw JSON, either across all kinds or for one
 * kind in the path. Both pass query values already encoded.
 */
package app.network.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface CmsApi {
    @Headers({"Accept: application/json"})
    @GET("api/v1/cms")
    Call<JsonObject> getCms(@QueryMap(encoded = true) Map<String, String> queryParams);

    /**
     * The kind string becomes a path segment, so a kind with a slash would change the path.
     */
    @Headers({"Accept: application/json"})
    @GET("api/v1/cms/{kind}")
    Call<JsonObject> getCmsByKind(@Path("kind") String kind, @QueryMap(encoded = true) Map<String, String> queryParams);
}
