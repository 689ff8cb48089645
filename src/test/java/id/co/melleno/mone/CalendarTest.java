/*
 * Robolectric tests for the calendar screen, driven through Google sign-in. Sign-in is started for
 * result and answered with an intent that carries a Google address and a server auth code taken
 * from AppRun.server.googleCode. After that the tests poll the activity's eventsByDate map, click
 * days on the pager page for the shown month, and step between months with the prev and next
 * controls. Every test starts with AppRun.server() and AppRun.signIn. One test swaps calendarApi
 * for a Retrofit client whose interceptor holds or refuses event reads by the month in their
 * timeMin, so it can check that late or failed months are fetched again.
 */
package id.co.melleno.mone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.CalendarTokenInterceptor;
import app.attendance.ui.CalendarPagerAdapter;
import app.network.TokenManager;
import app.network.api.CalendarApi;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** Lets the app's calls end within the test, so no late reply reaches the next one. */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * The account signed in to the app itself, which is separate from the Google address returned
     * in the sign-in result.
     */
    static final String BUDI = "budi.santoso@mone.example";

    /** Waits until the screen starts Google sign-in, and returns its request. */
    static ShadowActivity.IntentForResult signInRequest(CalendarActivity calendar) {
        ShadowActivity shadow = shadowOf(calendar);
        // Peeking leaves the queued intent in place, so the loop can poll until a
        // started-for-result intent appears without using it up.
        AppRun.waitUntil("the Google sign-in", () -> shadow.peekNextStartedActivityForResult() != null);
        // getNext… removes the intent from the queue, so a later call to this helper only sees
        // starts made after this one.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // Request code 4 marks the Google sign-in start; any other code means some other activity
        // was started first.
        assertEquals(4, request.requestCode);
        return request;
    }

    /** J42: a Google account connected, the month's seeded events shown, and one day's events. */
    @Test
    public void connectedCalendarShowsTheMonthsEvents() {
        AppRun.server();
        AppRun.signIn(BUDI);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        ShadowActivity.IntentForResult request = signInRequest(calendar);
        String email = "budi.santoso@gmail.com";
        // RESULT_OK with email and server_auth_code stands for a finished Google sign-in, and the
        // code is minted by the test server for that same address.
        shadowOf(calendar).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", email).putExtra("server_auth_code", AppRun.server.googleCode(email)));

        // The seeded month has events on three days, so the map is complete once it holds three
        // date keys.
        AppRun.waitUntil("the events", () -> calendar.eventsByDate.size() == 3);
        // calendar.month is zero-based, hence the +1 for YearMonth: a month of 0 gives January.
        YearMonth shown = YearMonth.of(calendar.year, calendar.month + 1);
        String ym = shown.toString();
        // Both sides become TreeSets, so the order of the map's keys does not affect the
        // comparison.
        assertEquals(new TreeSet<>(Arrays.asList(ym + "-10", ym + "-21", ym + "-25")), new TreeSet<>(calendar.eventsByDate.keySet()));

        // Index 1 is the pager fragment the test treats as holding the shown month.
        CalendarPagerAdapter.CalendarFragment page = (CalendarPagerAdapter.CalendarFragment) calendar.pagerAdapter.fragments[1];
        RecyclerView grid = page.getView().findViewById(R.id.calendar_recycler);
        int tenth = 0;
        // Skips cells whose type is not "content" until it reaches the one dated 10; the loop has
        // no bound, so get throws if no such cell exists.
        while (!(page.calendarDays.get(tenth).get("type").getAsString().equals("content") && page.calendarDays.get(tenth).get("date").getAsInt() == 10)) {
            tenth++;
        }
        // Clicking the tenth fills selectedItems with that day's single event.
        AppRun.row(grid, tenth).performClick();
        assertEquals(1, page.selectedItems.size());
        assertEquals("Rapat tim mingguan", page.selectedItems.get(0).get("summary").getAsString());
        AppRun.row(page.selectedRecycler, 0).performClick();
        // Tapping the event starts a view intent on its Google Calendar event link.
        assertEquals("https://www.google.com/calendar/event?eid=ev1", shadowOf(calendar).getNextStartedActivity().getDataString());
        // Rebound without its events, as when the shown events are replaced, the day offers none.
        AppRun.row(grid, tenth + 1).performClick();
        // Clicking the next day first moves the selection off the tenth; the map is then cleared
        // and rebound, so the tenth is selected again with no events.
        page.calendarAdapter.eventsByDate.clear();
        page.calendarAdapter.notifyDataSetChanged();
        AppRun.row(grid, tenth).performClick();
        assertEquals(0, page.selectedItems.size());

        // The next month is read with an expired Google token, which the screen refreshes once.
        AppRun.server.expireTokens();
        // Tokens are expired just before, so reading the next month first gets a refused call and
        // has to refresh.
        calendar.findViewById(R.id.calendar_control_next).performClick();
        String next = shown.plusMonths(1).toString();
        AppRun.waitUntil("next month's events", () -> calendar.eventsByDate.containsKey(next + "-05"));
        assertEquals(1, calendar.eventsByDate.size());
        // The requests list is copied before streaming so the check reads a snapshot. Two token
        // posts mean the first sign-in's call plus exactly one refresh.
        assertEquals(2, new ArrayList<>(AppRun.server.requests).stream().filter(r -> r.equals("POST /token")).count());

        // When the call repeated after a refresh fails on the network, that failure is what the caller gets.
        Request asked = new Request.Builder().url(AppRun.server.baseUrl() + "calendar/v3/users/me/calendarList").build();
        // Counts every chain call other than request(), meaning each time the interceptor sends
        // the request on.
        int[] sent = {0};
        // A dynamic proxy implements Chain with only what this check needs. request() returns
        // asked; the first send answers 401 and the second throws IOException.
        Interceptor.Chain chain = (Interceptor.Chain) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Interceptor.Chain.class}, (proxy, method, args) -> {
                    if (method.getName().equals("request")) return asked;
                    if (sent[0]++ > 0) throw new IOException("Connection reset");
                    // An empty body with no media type is enough for a 401 reply.
                    return new okhttp3.Response.Builder().request((Request) args[0]).protocol(Protocol.HTTP_1_1)
                            .code(401).message("Unauthorized").body(ResponseBody.create(null, "")).build();
                });
        // The interceptor gets the 401, refreshes, and repeats the call; the IOException from the
        // repeat must reach the caller.
        assertThrows(IOException.class, () -> new CalendarTokenInterceptor(calendar).intercept(chain));
        // Exactly two sends: the first call and one repeat, with no further retries after the
        // failure.
        assertEquals(2, sent[0]);
    }

    /** A month whose events came late or failed is fetched again when next shown, not kept empty. */
    @Test
    public void lateOrFailedMonthsAreFetchedAgain() {
        AppRun.server();
        AppRun.signIn(BUDI);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        ShadowActivity.IntentForResult request = signInRequest(calendar);
        // Both months are yyyy-MM strings, so they can be compared against the start of each
        // request's timeMin parameter.
        String ym = YearMonth.of(calendar.year, calendar.month + 1).toString(), next = YearMonth.parse(ym).plusMonths(1).toString();
        // This month's events answer only after the next month is shown; the next month's fail while failing holds.
        CountDownLatch late = new CountDownLatch(1);
        AtomicInteger held = new AtomicInteger(), refused = new AtomicInteger();
        // A one-element array lets the interceptor lambda see the flag change later, since lambdas
        // capture only effectively final locals.
        boolean[] failing = {true};
        CalendarTokenInterceptor google = new CalendarTokenInterceptor(calendar);
        // Installed before the sign-in result, so every event read after sign-in passes through
        // this interceptor.
        calendar.calendarApi = TokenManager.buildRetrofit("https://www.googleapis.com", chain -> {
            // String.valueOf turns a missing timeMin into "null", so the prefix checks below
            // cannot throw.
            String min = String.valueOf(chain.request().url().queryParameter("timeMin"));
            if (min.startsWith(ym)) {
                held.incrementAndGet();
                try {
                    // The 20-second cap keeps a missed countDown from hanging the test; the result
                    // is ignored, so a timeout simply lets the call go on.
                    late.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            } else if (min.startsWith(next) && failing[0]) {
                refused.incrementAndGet();
                throw new IOException("Network is unreachable");
            }
            // Requests that are not held or refused go through the real token interceptor.
            return google.intercept(chain);
        }, calendar, true).create(CalendarApi.class);
        String email = "budi.santoso@gmail.com";
        shadowOf(calendar).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", email).putExtra("server_auth_code", AppRun.server.googleCode(email)));
        // Two reads of this month must be held before the test moves on to the next month.
        AppRun.waitUntil("this month's events asked", () -> held.get() == 2);

        calendar.findViewById(R.id.calendar_control_next).performClick();
        // At least two refusals, because the screen may retry more than that.
        AppRun.waitUntil("the next month's events refused", () -> refused.get() >= 2);
        // Settling lets the refused calls finish before failing is turned off. Releasing the latch
        // afterwards delivers this month's held replies while the next month is still on screen.
        AppRun.settle();
        failing[0] = false;
        late.countDown();
        AppRun.settle();

        calendar.findViewById(R.id.calendar_control_prev).performClick();
        AppRun.waitUntil("this month", () -> YearMonth.of(calendar.year, calendar.month + 1).toString().equals(ym));
        AppRun.settle();
        // Back on this month, all three seeded days are present, not left empty by the late
        // replies.
        assertEquals(new TreeSet<>(Arrays.asList(ym + "-10", ym + "-21", ym + "-25")), new TreeSet<>(calendar.eventsByDate.keySet()));
        calendar.findViewById(R.id.calendar_control_next).performClick();
        // The next month, refused earlier, is read again once it is shown and now gets its event.
        AppRun.waitUntil("the next month's events", () -> calendar.eventsByDate.containsKey(next + "-05"));
    }

    /** A cancelled Google sign-in closes the calendar with result 97. */
    @Test
    public void cancelledSignInClosesTheCalendar() {
        AppRun.server();
        AppRun.signIn(BUDI);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        ShadowActivity.IntentForResult request = signInRequest(calendar);
        // The screen handles the cancel inside receiveResult, so the checks below need no wait.
        shadowOf(calendar).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(calendar.isFinishing());
        assertEquals(97, shadowOf(calendar).getResultCode());
    }
}
