package id.co.melleno.mone.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the password change: the current password and the new one.
 */
public class PasswordEdit implements Serializable {
    @SerializedName("old_password")
    public String oldPassword;
    @SerializedName("password")
    public String password;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
