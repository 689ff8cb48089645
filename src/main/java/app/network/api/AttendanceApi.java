/*
 * Declares the Retrofit endpoints for attendance clock records, organization branches, a user's
 * shift and attendance revisions. Typed results are converted into the app's models, while the
 * clock post and revision post return raw JSON. Query maps are passed already encoded.
 */
package app.network.api;

import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.AttendanceData;
import id.co.melleno.mone.api.model.BranchLocation;
import id.co.melleno.mone.api.model.Shift;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface AttendanceApi {


    /**
     * Lists clock records filtered by the caller's query map; clock-in or clock-out data is sent
     * with postClock on the same path.
     */
    @Headers({"Accept: application/json"})
    @GET("api/v1/attendance/clock")
    Call<AttendanceData> getClock(@QueryMap(encoded = true) Map<String, String> queryParams);

    @Headers({"Accept: application/json"})
    @POST("api/v1/attendance/clock")
    Call<JsonObject> postClock(@Body AttendanceData attendanceData);

    @GET("api/v1/attendance/clock/{id}")
    Call<AttendanceData> getClockById(@Path("id") String id);

    @Headers({"Accept: application/json"})
    @GET("api/v1/organization/branches")
    Call<BranchLocation> getBranches(@QueryMap(encoded = true) Map<String, String> queryParams);

    /**
     * The profile loading chain calls this with the username, and ShiftCallback reads getShift()
     * from the result.
     */
    @GET("api/v1/attendance/users/{id}")
    Call<Shift> getUserShift(@Path("id") String id);

    /**
     * Sends a full AttendanceData as the revision body for the record whose id fills the path.
     */
    @POST("api/v1/attendance/revisions/{id}")
    Call<JsonObject> postRevision(@Path("id") String id, @Body AttendanceData attendanceData);
}
