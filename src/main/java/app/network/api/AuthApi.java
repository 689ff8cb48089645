/*
 * Declares two form-encoded token requests, one for exchanging an authorization code and one for
 * refreshing a token. Both return an AccessToken and send the client id, secret and redirect URI
 * as form fields.
 */
package app.network.api;

import id.co.melleno.mone.api.model.AccessToken;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthApi {

    /**
     * The leading slash makes Retrofit resolve "/token" against the host root, dropping any path
     * in the base URL.
     */
    @FormUrlEncoded
    @POST("/token")
    Call<AccessToken> exchangeCode(@Field("grant_type") String grantType,
                                   @Field("code") String code,
                                   @Field("redirect_uri") String redirectUri,
                                   @Field("client_id") String clientId,
                                   @Field("client_secret") String clientSecret);


    /**
     * Uses the same endpoint as exchangeCode; the caller's grant_type and refresh_token select the
     * refresh.
     */
    @FormUrlEncoded
    @POST("/token")
    Call<AccessToken> refreshToken(@Field("grant_type") String grantType,
                                   @Field("refresh_token") String refreshToken,
                                   @Field("redirect_uri") String redirectUri,
                                   @Field("client_id") String clientId,
                                   @Field("client_secret") String clientSecret);
}
