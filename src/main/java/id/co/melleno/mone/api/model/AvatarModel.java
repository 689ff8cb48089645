/*
 * Holds a single avatar string that Gson decodes from the avatar key, with a plain getter and
 * setter.
 */
package id.co.melleno.mone.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AvatarModel implements Serializable {
    @SerializedName("avatar")
    public String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
