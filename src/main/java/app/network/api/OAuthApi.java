/*
 * Declares the Retrofit endpoints for an OAuth2 login done through HTTP calls: an authorize
 * request, a credential post with a login challenge, follow-up GET or POST to given URLs, and
 * token requests. Session cookies are passed explicitly as a Cookie header string on each web
 * call, so callers must carry cookies between these calls themselves. Both token methods post form
 * fields to oauth2/token and return an AccessToken.
 */
package app.network.api;

import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.AccessToken;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface OAuthApi {

    /**
     * The leading slash resolves this against the host root, and the query values are sent as
     * already encoded.
     */
    @GET("/oauth2/auth")
    Call<JsonObject> getAuthorize(@QueryMap(encoded = true) Map<String, String> queryParams);

    /**
     * The credentials map is serialized as the request body by the configured converter, and the
     * challenge is sent as a query parameter.
     */
    @Headers({"Accept: application/json"})
    @POST("/login")
    Call<JsonObject> postLogin(@Body Map<String, String> loginAttributes, @Query("login_challenge") String challenge, @Header("Cookie") String cookie);

    @Headers({"Accept: application/json", "Content-type: application/x-www-form-urlencoded"})
    @POST
    Call<JsonObject> postUrl(@Url String url, @Header("Cookie") String cookie);

    /**
     * Requests whatever URL is given, such as a redirect target, with the caller's cookie.
     */
    @GET
    Call<JsonObject> followUrl(@Url String url, @Header("Cookie") String cookie);

    /**
     * With no leading slash, this path resolves relative to the base URL's path, unlike "/token"
     * in AuthApi. The caller's grant_type value decides which grant is requested.
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    Call<AccessToken> requestToken(@Field("grant_type") String grantType,
                                   @Field("refresh_token") String refreshToken,
                                   @Field("redirect_uri") String redirectUri,
                                   @Field("client_id") String clientId,
                                   @Field("client_secret") String clientSecret,
                                   @Field("scope") String scope);

    /**
     * Same endpoint as requestToken, but it sends an authorization code and a state value instead
     * of a refresh token.
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    Call<AccessToken> requestTokenWithCode(@Field("grant_type") String grantType,
                                   @Field("code") String code,
                                   @Field("redirect_uri") String redirectUri,
                                   @Field("client_id") String clientId,
                                   @Field("client_secret") String clientSecret,
                                   @Field("scope") String scope,
                                   @Field("state") String state);
}
