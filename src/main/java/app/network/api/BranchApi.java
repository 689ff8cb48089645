/*
 * Declares one Retrofit call that fetches a single organization branch by id as a BranchLocation.
 */
package app.network.api;

import id.co.melleno.mone.api.model.BranchLocation;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface BranchApi {
    @GET("api/v1/organization/branches/{id}")
    Call<BranchLocation> getBranch(@Path("id") String id);
}
