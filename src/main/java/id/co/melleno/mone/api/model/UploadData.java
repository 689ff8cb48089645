package id.co.melleno.mone.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One element of the JSON array that an upload answers with.
 */
public class UploadData implements Serializable {
    @SerializedName("url")
    public String url;

    public String getUrl() {
        return url;
    }
}
