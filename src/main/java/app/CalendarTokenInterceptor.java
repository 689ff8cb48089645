/*
 * OkHttp interceptor that signs each request with the access token the calendar activity holds. On
 * a 401 it makes one blocking refresh call through AuthApi, stores the new token under
 * "GOOGLE_STORAGE_KEY" and resends the request once with it. The activity's accessToken field is
 * read and replaced from the thread that runs the interceptor.
 */
package app;

import android.text.TextUtils;
import android.util.Log;

import id.co.melleno.mone.CalendarActivity;
import id.co.melleno.mone.api.model.AccessToken;

import app.network.api.AuthApi;
import app.network.storage.DataStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;

public class CalendarTokenInterceptor implements Interceptor {
    public final CalendarActivity activity;

    public CalendarTokenInterceptor(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;

        try {
            // With no token held, the try block does nothing and the request goes out unchanged
            // through the final return.
            if (this.activity.accessToken != null) {
                response = chain.proceed(
                    request
                        .newBuilder()
                        .header("Authorization", this.activity.accessToken.getTokenType() + " " + this.activity.accessToken.getAccessToken())
                        .build()
                );

                // Only one refresh is tried per request. If the resent request also gets a 401,
                // that response is returned as it is.
                if (response.code() == 401) {
                    Log.i("HTTP_CALENDAR", "intercept: refreshing token...");
                    String refreshToken = this.activity.accessToken.getRefreshToken();
                    Call<AccessToken> call = null;
                    if (refreshToken != null) {
                        call = this.activity.retrofit
                            .create(AuthApi.class)
                            .refreshToken(
                                "refresh_token", refreshToken, this.activity.googleRedirectUri,
                                this.activity.googleClientId, this.activity.googleClientSecret
                            );
                    }
                    // Without a refresh token this throws and the current token is kept
                    this.activity.accessToken = call.execute().body();

                    if (this.activity.accessToken != null) {
                        // OkHttp does not allow proceed to be called again while the earlier
                        // response is still open, so the 401 is closed before the resend.
                        response.close();
                        // A refresh answer without a refresh token keeps the one just used, so the
                        // next 401 can still be refreshed.
                        if (TextUtils.isEmpty(this.activity.accessToken.getRefreshToken())) {
                            this.activity.accessToken.setRefreshToken(refreshToken);
                        }

                        DataStore storage = this.activity.storage;
                        storage.put("GOOGLE_STORAGE_KEY", this.activity.accessToken);
                        // Flushing writes the new token to storage, so it is still there the next
                        // time the activity starts.
                        storage.flush();
                        response = chain.proceed(
                            request
                                .newBuilder()
                                .header(
                                    "Authorization",
                                    this.activity.accessToken.getTokenType() + " " +
                                    this.activity.accessToken.getAccessToken()
                                )
                                .build()
                        );
                    }
                }
            }
        }
        catch (IOException e) {
            // A failed call reaches the caller as the network error it is, instead of a closed
            // response or a second send without Authorization.
            if (response != null) {
                response.close();
            }
            throw e;
        }
        catch (Exception ignored) {
        }

        // After another caught exception, any response already obtained is returned. With none,
        // the request is sent unchanged.
        return (response != null) ? response : chain.proceed(request);
    }
}
