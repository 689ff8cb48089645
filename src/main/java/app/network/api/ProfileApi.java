/*
 * Declares the Retrofit endpoints for reading and updating users and organization members. User
 * profile loading calls getUser and then getMember with the same username. Three update methods
 * share one user path and differ only in the model sent.
 */
package app.network.api;

import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.AvatarModel;
import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.PasswordEdit;
import id.co.melleno.mone.api.model.UserProfile;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ProfileApi {
    /**
     * This query map is not marked encoded, so Retrofit percent-encodes the values.
     */
    @GET("api/v1/organization/members")
    Call<JsonObject> getMembers(@QueryMap Map<String, String> queryParams);

    @GET("api/v1/users/{username}")
    Call<UserProfile> getUser(@Path("username") String username);

    @GET("api/v1/organization/members/{username}")
    Call<EmployeeData> getMember(@Path("username") String username);

    /**
     * updateUser, updatePassword and updateAvatar all PUT to this path, so the body type alone
     * determines which fields the request carries.
     */
    @PUT("api/v1/users/{id}")
    Call<UserProfile> updateUser(@Path("id") String id, @Body UserProfile userProfile);

    @PUT("api/v1/organization/members/{id}")
    Call<EmployeeData> updateMember(@Path("id") String id, @Body EmployeeData employeeData);

    @PUT("api/v1/users/{id}")
    Call<PasswordEdit> updatePassword(@Path("id") String id, @Body PasswordEdit passwordEdit);

    @PUT("api/v1/users/{id}")
    Call<AvatarModel> updateAvatar(@Path("id") String id, @Body AvatarModel avatarModel);
}
