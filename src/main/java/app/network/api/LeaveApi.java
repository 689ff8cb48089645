/*
 * Declares the Retrofit endpoints for leave allocations and leave claims: listing, reading,
 * creating, updating and cancelling, plus a leader's approve or reject. Request bodies and results
 * are untyped Gson JSON, so callers build and read the field names themselves. Query maps are
 * passed already encoded.
 */
package app.network.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface LeaveApi {
    @GET("api/v1/attendance/leaves/allocations")
    Call<JsonObject> getAllocations(@QueryMap(encoded = true) Map<String, String> queryParams);

    /**
     * The claim is sent as a raw JsonObject and is not converted to a model first.
     */
    @POST("api/v1/attendance/leaves/claims")
    Call<JsonObject> createClaim(@Body JsonObject body);

    /**
     * Approve and reject are bodiless PUTs; the claim id and the final path segment alone select
     * the action.
     */
    @PUT("api/v1/attendance/leaves/claims/{id}/leader/approve")
    Call<JsonObject> approveClaim(@Path("id") String id);

    @PUT("api/v1/attendance/leaves/claims/{id}/leader/reject")
    Call<JsonObject> rejectClaim(@Path("id") String id);

    @GET("api/v1/attendance/leaves/claims")
    Call<JsonObject> getClaims(@QueryMap(encoded = true) Map<String, String> queryParams);

    /**
     * Also a bodiless PUT; the claim's state change is chosen by the path.
     */
    @PUT("api/v1/attendance/leaves/claims/{id}/cancel")
    Call<JsonObject> cancelClaim(@Path("id") String id);

    /**
     * Lists claims already approved by a leader, narrowed by the query map.
     */
    @GET("api/v1/attendance/leaves/claims/request/approved/leader")
    Call<JsonObject> getApprovedLeaderClaims(@QueryMap(encoded = true) Map<String, String> queryParams);

    /**
     * Uses the same path as getClaim, with PUT and a JSON body.
     */
    @PUT("api/v1/attendance/leaves/claims/{id}")
    Call<JsonObject> updateClaim(@Path("id") String id, @Body JsonObject body);

    /**
     * Lists the claims of a leader's team, narrowed by the query map.
     */
    @GET("api/v1/attendance/leaves/claims/team/leader")
    Call<JsonObject> getTeamLeaderClaims(@QueryMap(encoded = true) Map<String, String> queryParams);

    @GET("api/v1/attendance/leaves/claims/{id}")
    Call<JsonObject> getClaim(@Path("id") String id);
}
