package id.co.melleno.mone;

import static org.junit.Assert.assertEquals;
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

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import app.attendance.ui.CalendarPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** Lets the app's calls end within the test, so no late reply reaches the next one. */
    @After
    public void settle() {
        AppRun.settle();
    }

    static final String BUDI = "budi.santoso@mone.example";

    /** Waits until the screen starts Google sign-in, and returns its request. */
    static ShadowActivity.IntentForResult signInRequest(CalendarActivity calendar) {
        ShadowActivity shadow = shadowOf(calendar);
        AppRun.waitUntil("the Google sign-in", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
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
        shadowOf(calendar).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", email).putExtra("server_auth_code", AppRun.server.googleCode(email)));

        AppRun.waitUntil("the events", () -> calendar.eventsByDate.size() == 3);
        YearMonth shown = YearMonth.of(calendar.year, calendar.month + 1);
        String ym = shown.toString();
        assertEquals(new TreeSet<>(Arrays.asList(ym + "-10", ym + "-21", ym + "-25")), new TreeSet<>(calendar.eventsByDate.keySet()));

        CalendarPagerAdapter.CalendarFragment page = (CalendarPagerAdapter.CalendarFragment) calendar.pagerAdapter.fragments[1];
        RecyclerView grid = page.getView().findViewById(R.id.calendar_recycler);
        int tenth = 0;
        while (!(page.calendarDays.get(tenth).get("type").getAsString().equals("content") && page.calendarDays.get(tenth).get("date").getAsInt() == 10)) {
            tenth++;
        }
        AppRun.row(grid, tenth).performClick();
        assertEquals(1, page.selectedItems.size());
        assertEquals("Rapat tim mingguan", page.selectedItems.get(0).get("summary").getAsString());
        AppRun.row(page.calendarRecycler, 0).performClick();
        assertEquals("https://www.google.com/calendar/event?eid=ev1", shadowOf(calendar).getNextStartedActivity().getDataString());

        // The next month is read with an expired Google token, which the screen refreshes once.
        AppRun.server.expireTokens();
        calendar.findViewById(R.id.calendar_control_next).performClick();
        String next = shown.plusMonths(1).toString();
        AppRun.waitUntil("next month's events", () -> calendar.eventsByDate.containsKey(next + "-05"));
        assertEquals(1, calendar.eventsByDate.size());
        assertEquals(2, new ArrayList<>(AppRun.server.requests).stream().filter(r -> r.equals("POST /token")).count());
    }

    /** A cancelled Google sign-in closes the calendar with result 97. */
    @Test
    public void cancelledSignInClosesTheCalendar() {
        AppRun.server();
        AppRun.signIn(BUDI);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        ShadowActivity.IntentForResult request = signInRequest(calendar);
        shadowOf(calendar).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(calendar.isFinishing());
        assertEquals(97, shadowOf(calendar).getResultCode());
    }
}
