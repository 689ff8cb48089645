/*
 * Declares Retrofit calls that list the current user's calendars and fetch the events of one
 * calendar. Both return raw JSON.
 */
package app.network.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface CalendarApi {
    @GET("calendar/v3/users/me/calendarList")
    Call<JsonObject> getCalendarList();

    /**
     * Unlike most query maps in this package, this one is not marked encoded, so Retrofit
     * percent-encodes the values.
     */
    @GET("calendar/v3/calendars/{calendarId}/events")
    Call<JsonObject> getEvents(@Path("calendarId") String calendarId, @QueryMap Map<String, String> queryParams);
}
