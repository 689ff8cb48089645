package id.co.melleno.mone.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An OAuth token reply, from the app's server or from Google. It is also stored as JSON under
 * GOOGLE_STORAGE_KEY.
 */
public class AccessToken implements Serializable {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("token_type")
    public String tokenType;
    /**
     * Seconds in a server reply; TokenStore.loadToken gives it back as an absolute time in epoch
     * milliseconds.
     */
    @SerializedName("expires_in")
    public long expiresIn;
    @SerializedName("created_at")
    public long createdAt;
    @SerializedName("scope")
    public String scope;
    @SerializedName("scopes")
    public String scopes;
    @SerializedName("id_token")
    public String idToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getScope() {
        return scope;
    }

    public String getScopes() {
        return scopes;
    }

    public String getIdToken() {
        return idToken;
    }
}
