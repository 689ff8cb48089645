/*
 * Wraps AttachmentApi for two jobs: looking up the first stored attachment for a user and document
 * type, and uploading a file as a JPEG multipart part. The Retrofit service comes from the
 * TokenManager passed in. fetchAttachment also uses that TokenManager to show an error dialog on
 * network failure. fetchAttachment reduces the paged JSON reply to its first item, or null, before
 * handing it to a JsonResultCallback.
 */
package app.network.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.UploadData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.network.ApiCallback;
import app.network.TokenManager;

import retrofit2.Callback;
import retrofit2.Response;

public class AttachmentRepository {
    public final TokenManager apiClient;
    public final AttachmentApi api;

    public AttachmentRepository(TokenManager apiClient) {
        this.apiClient = apiClient;
        this.api = apiClient.retrofit.create(AttachmentApi.class);
    }

    /**
     * The lookup id is userId + "_" + type, so "u42" and "kk" give "u42_kk". Page 0 with size 1
     * means at most one item comes back.
     */
    public void fetchAttachment(String userId, String type, JsonResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("size", "1");
        params.put("page", "0");

        String id = userId + "_" + type;
        api.getAttachment(id, params).enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void handleResult(Response<JsonObject> response, Throwable t) {
                // On a network error only the dialog is shown and callback is not called, so a
                // caller waiting for the result receives nothing.
                if (networkError) {
                    apiClient.showErrorDialog();
                    return;
                }

                JsonObject json = null;
                // Other failures, a null body, an empty "items" array, or an exception while
                // reading it (such as a missing "items" key) all leave json null.
                if (!failed) {
                    try {
                        JsonObject responseBody = response.body();
                        if (responseBody != null) {
                            JsonArray array = responseBody.get("items").getAsJsonArray();
                            if (array != null && array.size() > 0) {
                                json = array.get(0).getAsJsonObject();
                            }
                        }
                    } catch (Exception e) {
                        // malformed response: report no attachment
                    }
                }

                // Reached for success and for every non-network failure, so callers must accept
                // null.
                callback.onResult(json);
            }
        });
    }

    public void uploadFile(File file, Callback<UploadData[]> callback) {
        // The media type is always image/jpg and ".jpg" is always appended. For example, "photo"
        // is sent as "photo.jpg" and "a.png" as "a.png.jpg", under form field "files".
        RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName() + ".jpg", body);
        api.uploadFile(part).enqueue(callback);
    }

    /**
     * Receives the first attachment item, or null when none could be read.
     */
    public interface JsonResultCallback {
        void onResult(JsonObject json);
    }
}
