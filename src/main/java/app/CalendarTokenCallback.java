/*
 * Receives an access token for the calendar screen and stores it on the activity. It persists the
 * token in the activity's storage under GOOGLE_STORAGE_KEY, then refreshes the calendar. A network
 * error goes to TokenManager.isNetworkUnavailable instead.
 */
package app;

import android.text.TextUtils;
import android.util.Log;

import id.co.melleno.mone.CalendarActivity;
import id.co.melleno.mone.api.model.AccessToken;

import app.network.ApiCallback;
import app.network.TokenManager;

import retrofit2.Response;

public class CalendarTokenCallback extends ApiCallback<AccessToken> {

    public final CalendarActivity activity;

    public CalendarTokenCallback(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<AccessToken> response, Throwable t) {
        if (networkError) {
            TokenManager.isNetworkUnavailable(activity);
            return;
        }
        if (!failed) {
            // Assigned even when the body is null, so an empty successful response leaves
            // activity.accessToken null and nothing else happens.
            activity.accessToken = response.body();
            if (activity.accessToken != null) {
                try {
                    Log.i("HTTP_CALENDAR", "response token received");
                    String accessToken = activity.accessToken.getAccessToken();
                    Log.i("HTTP_CALENDAR", "accessToken present: " + !TextUtils.isEmpty(accessToken));
                    // Storage is written and flushed before refreshCalendar runs; an empty token
                    // string skips both steps and leaves the calendar unrefreshed.
                    if (!TextUtils.isEmpty(accessToken)) {
                        activity.storage.put("GOOGLE_STORAGE_KEY", activity.accessToken);
                        activity.storage.flush();
                        activity.refreshCalendar();
                    }
                } catch (Exception ignored) { }
            }
        }
    }
}
