/*
 * Declares the Retrofit endpoints for reading, uploading and deleting stored attachments, for
 * uploading plain files, and for a colour check on an uploaded image. Retrofit builds the
 * implementation from these annotations. Each method returns an unstarted Call, which the caller
 * enqueues or executes. Uploads take one prebuilt multipart part.
 */
package app.network.api;

import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.UploadData;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface AttachmentApi {

    /**
     * With encoded = true, query values are inserted exactly as given, so callers must
     * percent-encode them first.
     */
    @Headers({"Accept: application/json"})
    @GET("api/v1/storage/attachments/{id}")
    Call<JsonObject> getAttachment(@Path("id") String id, @QueryMap(encoded = true) Map<String, String> queryParams);

    @DELETE("api/v1/storage/attachments/{tag}")
    Call<JsonObject> deleteAttachment(@Path("tag") String tag);

    /**
     * The kind argument fills the {tag} placeholder, so this POST targets the same path that
     * deleteAttachment sends DELETE to.
     */
    @Headers({"Accept: application/json"})
    @Multipart
    @POST("api/v1/storage/attachments/{tag}")
    Call<UploadData[]> uploadAttachment(@Path("tag") String kind, @Part MultipartBody.Part part);

    @Headers({"Accept: application/json"})
    @Multipart
    @POST("api/v1/storage/files")
    Call<UploadData[]> uploadFile(@Part MultipartBody.Part part);

    @Headers({"Accept: application/json"})
    @Multipart
    @POST("api/v1/images/color-check")
    Call<JsonObject> checkImageColor(@Part MultipartBody.Part part);
}
