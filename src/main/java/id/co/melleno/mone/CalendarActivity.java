/*
 * Shows a three-page month calendar filled with events from the signed-in user's Google calendars.
 * onCreate restores the stored access token, clears any stored event cache, builds the pager, the
 * month picker and two Retrofit clients, then moves to the middle page. Each page selection
 * recenters the pager around the chosen month and calls refreshCalendar. refreshCalendar either
 * starts Google sign-in when there is no token, shows a month already held in calendarEvent, or
 * lists the calendars and calls loadCalendarEvents for each one. Each events reply adds to the
 * shared eventsByDate map, pushes it to the middle page's adapter and stores the cache under
 * "GOOGLE_CALENDAR_EVENTS".
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import androidx.appcompat.app.AppCompatActivity;

import id.co.melleno.mone.api.model.AccessToken;
import id.co.melleno.mone.api.model.CalendarEvent;
import id.co.melleno.mone.api.model.CalendarEventList;

import app.GoogleRevokeListener;
import app.CalendarDialogClickListener;
import app.CalendarTokenCallback;
import app.CalendarTokenInterceptor;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AuthApi;
import app.network.api.CalendarApi;
import app.network.storage.DataStore;
import app.ui.dialog.MonthPickerDialog;
import app.ui.dialog.ProgressDialog;
import app.attendance.DateUtils;
import app.attendance.ui.CalendarAdapter;
import app.attendance.ui.CalendarPagerAdapter;
import app.util.AppUtilsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

public class CalendarActivity extends AppCompatActivity {

    public static final int INITIAL_PAGE = 0;

    public ViewPager2 calendarPager;
    public TextView headerTitle;
    public View headerHandler;

    public MonthPickerDialog datePickerDialog;

    public DataStore storage;
    public AccessToken accessToken;
    public ProgressDialog loadingDialog;
    public CalendarEvent calendarEvent;

    public String googleClientId, googleClientSecret, googleRedirectUri;

    public Retrofit retrofit;
    public CalendarApi calendarApi;

    public CalendarPagerAdapter pagerAdapter;

    /**
     * Maps a "yyyy-MM-dd" date, the first ten characters of an event's start, to that day's
     * events. It is shared by all calendars' replies for one month and copied into the visible
     * adapter's own map after each change.
     */
    public final Map<String, List<JsonObject>> eventsByDate = new HashMap<>();

    public int month = 0;
    public int year = 0;

    /**
     * Months from the current month, plus one: 1 shows the current month because refreshCalendar
     * adds monthOffset - 1. For example, 3 shows the month two ahead of today and 0 shows last
     * month.
     */
    public int monthOffset = 1;

    /**
     * Loads the month given by monthOffset into the middle page: without a token it goes through
     * Google sign-in; with one it uses the cached month entry or fetches it.
     */
    public void refreshCalendar() {
        if (accessToken == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/calendar.readonly"), new Scope("https://www.googleapis.com/auth/calendar.events.readonly"))
                    .requestServerAuthCode(googleClientId, true)
                    .requestEmail()
                    .build();
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, gso);

            // A remembered account without a stored token is not reused: the client signs out and
            // GoogleRevokeListener takes over once that completes.
            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
            if (signInAccount == null) {
                Intent signInIntent = signInClient.getSignInIntent();
                // Request code 4 is the one onActivityResult checks for the sign-in reply.
                startActivityForResult(signInIntent, 4);
            } else {
                Log.i("HTTP_CALENDAR", "googleSignIn: " + signInAccount.getEmail());
                Log.i("HTTP_CALENDAR", "googleSignIn: server auth code " + (TextUtils.isEmpty(signInAccount.getServerAuthCode()) ? "missing" : "present"));
                signInClient.signOut()
                        .addOnCompleteListener(this, new GoogleRevokeListener(this, signInClient));
            }
        } else {
            // Moving to day 1 before adding months keeps the step on whole months, so the year
            // rolls over naturally, e.g. December with monthOffset 2 gives January of the next
            // year.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, monthOffset - 1);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            // Keeps the month picker on the month being shown, including when its pickers are
            // already built.
            datePickerDialog.year = year;
            datePickerDialog.month = month;
            if (datePickerDialog.monthPicker != null)
                datePickerDialog.monthPicker.setValue(month);
            if (datePickerDialog.yearPicker != null)
                datePickerDialog.yearPicker.setValue(year);

            Map<String, CalendarEventList> monthEntries = calendarEvent.getEventList();
            CalendarEventList monthEntry;
            // Cache keys join the year and the zero-based month as text, e.g. year 2024 and month
            // 0 give "20240", November gives "202410".
            if (monthEntries != null && monthEntries.containsKey("" + year + month)) {
                monthEntry = monthEntries.get("" + year + month);
                if (monthEntry != null && monthEntry.getEvents() != null) {
                    eventsByDate.clear();
                    eventsByDate.putAll(monthEntry.getEvents());

                    // Page index 1 is always the visible month after recentering; if its adapter
                    // is not built yet the cached month is not shown and no fetch starts.
                    CalendarAdapter adapter = ((CalendarPagerAdapter.CalendarFragment) pagerAdapter.fragments[1]).calendarAdapter;
                    if (adapter == null)
                        return;
                    adapter.eventsByDate.clear();
                    adapter.eventsByDate.putAll(eventsByDate);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }

            // A load already in progress is not started a second time, and this month stays
            // uncached so that it is fetched when next shown.
            if (loadingDialog.isShowing())
                return;
            // Not cached yet: create an empty month entry and load it from Google
            if (calendarEvent.getEventList() == null)
                calendarEvent.setEventList(new HashMap<>());
            // The empty entry is stored before any request so that loadCalendarEvents finds it by
            // the same key when its replies arrive.
            monthEntry = new CalendarEventList();
            monthEntry.setEvents(new HashMap<>());
            final String monthKey = "" + year + month;
            calendarEvent.getEventList().put(monthKey, monthEntry);

            loadingDialog.showWithMessage("Memuat google calendar....");
            // Lists the user's calendars; each calendar id then gets its own events request for
            // this month.
            calendarApi.getCalendarList().enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void handleResult(Response<JsonObject> response, Throwable t) {
                    // A failed list leaves the month uncached, so it is fetched when next shown.
                    if (failed)
                        calendarEvent.getEventList().remove(monthKey);
                    // The failed and networkError flags come from ApiCallback; a network error
                    // closes the dialog and leaves the notice to TokenManager.
                    if (networkError) {
                        loadingDialog.dismiss();
                        TokenManager.isNetworkUnavailable(CalendarActivity.this);
                    } else if (!failed) {
                        final JsonObject responseBody = response.body();
                        try {
                            if (responseBody != null) {
                                JsonArray items = responseBody.get("items").getAsJsonArray();
                                if (items != null) {
                                    // Cleared once before the per-calendar requests so that this
                                    // month's replies accumulate from empty.
                                    eventsByDate.clear();
                                    for (int i = 0; i < items.size(); i++) {
                                        loadCalendarEvents(items.get(i).getAsJsonObject().get("id").getAsString());
                                    }
                                    // The dialog closes once the events requests are queued,
                                    // before their replies arrive.
                                    loadingDialog.dismiss();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String authCode = account.getServerAuthCode();
                if (!TextUtils.isEmpty(authCode)) {
                    retrofit.create(AuthApi.class).exchangeCode(
                            "authorization_code",
                            authCode,
                            googleRedirectUri,
                            googleClientId,
                            googleClientSecret
                    ).enqueue(new CalendarTokenCallback(this));
                }
                Log.i("HTTP_CALENDAR", "handleSignInResult: " + account.getEmail());
                Log.i("HTTP_CALENDAR", "googleSignIn: server auth code " + (TextUtils.isEmpty(account.getServerAuthCode()) ? "missing" : "present"));
            } catch (ApiException e) {
                String message = e.getMessage();
                // Cancelling sign-in ends the screen with result code 97; other status codes get a
                // fixed message, and any code not listed keeps the exception's own message.
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    setResult(97);
                    finish();
                } else {
                    switch (e.getStatusCode()) {
                        case CommonStatusCodes.NETWORK_ERROR:
                        case CommonStatusCodes.RECONNECTION_TIMED_OUT:
                            message = "Tidak terkoneksi ke internet";
                            break;
                        case CommonStatusCodes.DEVELOPER_ERROR:
                            message = "Kesalahan pada Pengaturan Google Oauth2. Silahkan hubungi admin.";
                            break;
                        case CommonStatusCodes.API_NOT_CONNECTED:
                            message = "Gagal terkoneksi ke google";
                            break;
                        case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                            message = "Gagal login dengan google.\nSilahkan coba dengan akun lain dan pastikan akun email google yang kamu pilih memiliki ekstensi @company.example.";
                            break;
                        case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                            message = "Login Google masih di proses";
                            break;
                    }
                    // Shows the failure with a single button whose click goes to
                    // CalendarDialogClickListener.
                    AppUtilsKt.showAlertDialog(this, "Gagal!", message, "Coba lagi nanti", null, new CalendarDialogClickListener(this), null);
                    Log.i("HTTP_CALENDAR", "handleSignInResult: failed " + e.getStatus());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        storage = new TokenManager(this).prefs;

        AppUtilsKt.setupToolbar(this, R.id.toolbar_calendar, "Kalender", false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingDialog = new ProgressDialog(this);

        googleClientId = getString(R.string.google_client_id);
        googleClientSecret = getString(R.string.google_client_secret);
        googleRedirectUri = getString(R.string.google_client_redirect_uri);

        calendarEvent = storage.read("GOOGLE_CALENDAR_EVENTS", CalendarEvent.class);
        if (calendarEvent == null)
            calendarEvent = new CalendarEvent();

        calendarPager = findViewById(R.id.calendar_pager);
        pagerAdapter = new CalendarPagerAdapter(this);
        calendarPager.setAdapter(pagerAdapter);

        Calendar calendar = Calendar.getInstance();

        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        headerHandler = findViewById(R.id.calendar_header_handler);
        headerTitle = findViewById(R.id.calendar_header_title);

        // A null token here makes the first refreshCalendar call start Google sign-in.
        accessToken = storage.read("GOOGLE_STORAGE_KEY", AccessToken.class);

        // Two clients: the token endpoint client has no interceptor, while the Calendar API client
        // has CalendarTokenInterceptor attached.
        retrofit = TokenManager.buildRetrofit("https://oauth2.googleapis.com/", null, this, true);

        calendarApi = TokenManager.buildRetrofit("https://www.googleapis.com", new CalendarTokenInterceptor(this), this, true).create(CalendarApi.class);

        // The stored cache is dropped from storage and emptied in memory, so every opening fetches
        // months again rather than showing stored events.
        storage.removeKeys.add("GOOGLE_CALENDAR_EVENTS");
        storage.flush();
        if (calendarEvent.getEventList() != null) {
            calendarEvent.getEventList().clear();
        }

        // Registers the page change callback on the pager
        calendarPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The title is shown at once for the page just selected: page 0 shows monthOffset
                // - 2, page 1 monthOffset - 1 and page 2 monthOffset months from today. With
                // monthOffset 1, swiping to page 2 titles next month.
                int offset = (position > 1 ? monthOffset + 1 : position < 1 ? monthOffset - 1 : monthOffset) - 1;
                calendar.add(Calendar.MONTH, offset);
                String title = DateUtils.monthNames[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);
                headerTitle.setText(title);
                // After 500 ms the three pages are shifted so the chosen month sits on page 1
                // again and is then loaded.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Shift the three pages so the selected month is back in the middle
                        if (position != 1) {
                            CalendarPagerAdapter.CalendarFragment prevFragment = (CalendarPagerAdapter.CalendarFragment) pagerAdapter.fragments[0];
                            CalendarPagerAdapter.CalendarFragment currentFragment = (CalendarPagerAdapter.CalendarFragment) pagerAdapter.fragments[1];
                            CalendarPagerAdapter.CalendarFragment nextFragment = (CalendarPagerAdapter.CalendarFragment) pagerAdapter.fragments[2];

                            // monthOffset must change before the bundles are written, so the pages
                            // get consecutive offsets around the new month, e.g. 2, 3, 4 after
                            // moving forward from 3.
                            monthOffset = position < 1 ? monthOffset - 1 : monthOffset + 1;

                            Bundle bundlePrev = prevFragment.getArguments();
                            Bundle bundleCurrent = currentFragment.getArguments();
                            Bundle bundleNext = nextFragment.getArguments();
                            if (bundlePrev != null && bundleCurrent != null && bundleNext != null) {
                                bundlePrev.putInt("position", monthOffset - 1);
                                bundleCurrent.putInt("position", monthOffset);
                                bundleNext.putInt("position", monthOffset + 1);
                            }

                            prevFragment.populateCalendar();
                            currentFragment.populateCalendar();
                            nextFragment.populateCalendar();
                            // Jumping back to page 1 without animation fires onPageSelected(1)
                            // again, which only refreshes and does not shift.
                            calendarPager.setCurrentItem(1, false);
                        }

                        // Runs for every selection, so a recentering leads to a second call; that
                        // call meets the month entry or the loading check in refreshCalendar.
                        refreshCalendar();
                    }
                }, 500L);
            }
        });
        calendarPager.setCurrentItem(1, false);

        View calendarNext = findViewById(R.id.calendar_control_next);
        View calendarPrev = findViewById(R.id.calendar_control_prev);

        calendarNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarPager.setCurrentItem(2, true);
            }
        });
        calendarPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarPager.setCurrentItem(0, true);
            }
        });

        datePickerDialog = new MonthPickerDialog(this);
        datePickerDialog.year = year;
        datePickerDialog.month = month;
        if (datePickerDialog.monthPicker != null)
            datePickerDialog.monthPicker.setValue(month);
        if (datePickerDialog.yearPicker != null)
            datePickerDialog.yearPicker.setValue(year);
        datePickerDialog.dateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int nextYear, int nextMonth, int dayOfMonth) {
                // Turns the picked month into a count of months from today, e.g. May picked in
                // March of the same year gives diff 2.
                Calendar picked = Calendar.getInstance();
                picked.set(nextYear, nextMonth, 1, 0, 0, 0);

                Calendar now = Calendar.getInstance();
                int diff = (picked.get(Calendar.YEAR) * 12 + picked.get(Calendar.MONTH)) - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
                int targetPage;
                // The target page is chosen so that the one-step shift in the page callback lands
                // on diff + 1. With monthOffset 1 and diff 2: page 2, monthOffset 2, shifted to 3,
                // which shows May. Picking the month already shown goes to page 0 with diff + 2,
                // shifted back to diff + 1.
                if (diff < monthOffset) {
                    targetPage = 0;
                    monthOffset = diff + 2;
                    Log.i("HTTP_CALENDAR", "onDateChanged prev: " + monthOffset);
                } else {
                    targetPage = 2;
                    monthOffset = diff;
                    Log.i("HTTP_CALENDAR", "onDateChanged next: " + monthOffset);
                }
                // An animated move, so onPageSelected then shifts and loads as for a swipe.
                calendarPager.setCurrentItem(targetPage);
            }
        };

        headerHandler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
    }

    /**
     * Fetches one calendar's events for the month in year and month and adds them to eventsByDate
     * and the month's cache entry.
     */
    public void loadCalendarEvents(String calendarId) {
        // month is zero-based while the query needs 1 to 12. endMonth 13 rolls over into January
        // of the next year.
        int startMonth = month + 1;
        int endMonth = month + 1 + 1;
        int startYear = year, endYear = year;
        if (startMonth > 12) {
            startMonth = 1;
        }
        if (endMonth > 12) {
            endYear += 1;
            endMonth = 1;
        }

        // Pads months below 10 to two digits, e.g. 3 becomes "03".
        String startMonthText = "0" + startMonth;
        if (startMonth > 9) {
            startMonthText = "" + startMonth;
        }

        String endMonthText = "0" + endMonth;
        if (endMonth > 9) {
            endMonthText = "" + endMonth;
        }

        // For December 2024 (month 11) this gives 2024-12-01T00:00:00+07:00 to
        // 2025-01-01T00:00:00+07:00.
        String timeMin = startYear + "-" + startMonthText + "-01T00:00:00+07:00";
        String timeMax = endYear + "-" + endMonthText + "-01T00:00:00+07:00";
        Map<String, String> queries = new HashMap<>();
        // singleEvents expands recurring events into separate occurrences, which the startTime
        // ordering requires.
        queries.put("orderBy", "startTime");
        queries.put("singleEvents", "true");
        queries.put("timeMin", timeMin);
        queries.put("timeMax", timeMax);
        // Captured so the reply can tell whether the screen has moved to another month meanwhile.
        final String monthKey = "" + year + month;
        calendarApi.getEvents(calendarId, queries).enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void handleResult(Response<JsonObject> response, Throwable t) {
                // A failed reply, or one that comes after the month changed, leaves its month
                // uncached, so it is fetched again when next shown.
                if (failed || !monthKey.equals("" + year + month)) {
                    calendarEvent.getEventList().remove(monthKey);
                    return;
                }
                if (!failed) {
                    try {
                        JsonObject responseBody = response.body();
                        if (responseBody == null) {
                            return;
                        }

                        JsonArray items = responseBody.get("items").getAsJsonArray();
                        if (items == null) {
                            return;
                        }

                        for (int i = 0; i < items.size(); i++) {
                            try {
                                JsonObject item = items.get(i).getAsJsonObject();
                                String date = "";
                                // All-day events carry "date" and timed events carry "dateTime";
                                // both are cut to yyyy-MM-dd, and a timed event also gets a start
                                // "date" so every stored item can be read the same way.
                                JsonObject start = item.get("start").getAsJsonObject();
                                if (start.has("date")) {
                                    date = start.get("date").getAsString().substring(0, 10);
                                } else if (start.has("dateTime")) {
                                    date = start.get("dateTime").getAsString().substring(0, 10);
                                    item.get("start").getAsJsonObject().addProperty("date", date);
                                }
                                // An item without a usable start is logged and skipped without
                                // affecting the rest.
                                if (TextUtils.isEmpty(date)) {
                                    throw new Exception("Invalid start date");
                                }

                                Log.i("HTTP_CALENDAR_ITEM", "done: " + item);
                                // Groups by day, adding to lists that earlier calendars' replies
                                // for this month may have started.
                                if (!eventsByDate.containsKey(date)) {
                                    List<JsonObject> newItems = new ArrayList<>();
                                    newItems.add(item);
                                    eventsByDate.put(date, newItems);
                                } else {
                                    eventsByDate.get(date).add(item);
                                }
                            } catch (Exception e) {
                                Log.i("HTTP_CALENDAR_ITEM", "ERROR: " + e.getMessage());
                            }
                        }
                        // The adapter is given the whole accumulated map after each calendar's
                        // reply, not just that calendar's events.
                        CalendarAdapter adapter = ((CalendarPagerAdapter.CalendarFragment) pagerAdapter.fragments[1]).calendarAdapter;
                        adapter.eventsByDate.clear();
                        adapter.eventsByDate.putAll(eventsByDate);
                        adapter.notifyDataSetChanged();
                        // Copies into the month entry made in refreshCalendar, the month this
                        // request was made for.
                        for (Map.Entry<String, List<JsonObject>> data : eventsByDate.entrySet()) {
                            CalendarEventList monthEntry = calendarEvent.getEventList().get("" + year + month);
                            monthEntry.getEvents().put(data.getKey(), data.getValue());
                        }
                        // Stores the whole cache, all months included, after every reply.
                        storage.put("GOOGLE_CALENDAR_EVENTS", calendarEvent);
                        storage.flush();
                    } catch (Exception e) {
                        Log.i("HTTP_CALENDAR", "ERROR1: " + e.getMessage());
                    }
                }
            }
        });
    }
}
