/*
 * Robolectric tests that drive the attendance screens against the test server that AppRun starts,
 * from a state that start() resets: the server's seed, Budi signed in with his stored profile, a
 * hashed PIN and granted location, camera and biometric permissions. Helpers play the user and the
 * hardware: locate() feeds a GPS fix and waits for the screen to take it, fingerprint() answers
 * the biometric prompt through the app's own callback, typePin() fills the PIN dialog, and shoot()
 * writes a one-colour JPEG where the camera was told to. Outcomes are checked both in the screens'
 * fields and in the server's stored JSON, where today() finds the record for the test's start day.
 */
package id.co.melleno.mone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import app.BiometricAuthCallback;
import app.attendance.ui.AttendanceHistoryPagerAdapter;
import app.network.storage.DataStore;
import app.util.AppUtilsKt;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /** Lets the app's calls end within the test, so no late reply reaches the next one. */
    @After
    public void settle() {
        // Runs after every test, including failed ones, so a reply still in flight cannot land on
        // the next test's fresh server and screens.
        AppRun.settle();
    }

    /**
     * The username that signIn() asks the server to issue a token for and that every start() signs
     * in.
     */
    static final String BUDI = "budi.santoso@mone.example";
    /**
     * Latitude and longitude that the notice assertion in the first test places inside the area of
     * branch B1.
     */
    static final double[] B1 = {-6.2146, 106.8215};

    /** The stand-in, Budi signed in with the profile Home stores, and a PIN set as PinSetupActivity stores it. */
    static void start(String shiftStart) {
        // Set before anything else so that today() keeps looking up this date even if the test
        // runs past midnight.
        day = LocalDate.now();
        AppRun.server();
        // The first seeded shift gets its start time before sign-in and storeProfile(), so the
        // profile that Home would store is fetched after the change.
        AppRun.server.data("shifts").get(0).getAsJsonObject().addProperty("shift_start", shiftStart);
        AppRun.signIn(BUDI);
        AppRun.storeProfile();
        Application app = RuntimeEnvironment.getApplication();
        DataStore store = new DataStore(app);
        // Stores the hash of "123456", the PIN that typePin() later enters, under the key the
        // app's PIN check reads.
        store.stringValues.put("pin", AppUtilsKt.hashPin("123456"));
        store.flush();
        // Granting these up front keeps the screens from stopping for permission requests that no
        // test answers.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.USE_BIOMETRIC);
        // With GPS reported as off, simulated fixes from locate() would not reach the screen.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A shift start one hour from now: never more than 3 h ahead, whatever the hour. */
    static String soon() {
        // The pattern gives the same hours:minutes:seconds form as the seeded "08:00:00" that the
        // early clock-in case uses.
        return LocalTime.now().plusHours(1).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    /** Opens the attendance screen, as Home's "Kehadiran" does, and answers its first location request. */
    static AttendanceActivity open(double lat, double lng, boolean mock) {
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // would.
        AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        // Waits for the history request first, so the location answered next is the screen's own
        // first request and not a later one; the request log is copied before streaming so
        // requests that arrive during the check do not change the list being read.
        AppRun.waitUntil("the history", () -> new ArrayList<>(AppRun.server.requests).stream().anyMatch(r -> r.startsWith("GET /api/v1/attendance/clock?")));
        locate(a, lat, lng, mock);
        return a;
    }

    static void locate(AttendanceActivity a, double lat, double lng, boolean mock) {
        // The isFinishing() exit lets the wait end when the screen closes before it asks for a
        // location.
        AppRun.waitUntil("a location request", () -> a.locationProvider.locating || a.isFinishing());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The mock flag is what open(..., true) relies on to make the screen close with result 403
        // in the last test.
        l.setMock(mock);
        // The shadow hands this fix to the listeners that the screen has registered with the
        // LocationManager.
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
        // Both conditions are needed: the fix must be stored and the provider must have finished,
        // or the next click could start before the location is taken.
        AppRun.waitUntil("the location", () -> a.currentLocation != null && !a.locationProvider.locating);
    }

    static void typePin(AttendanceActivity a, String pin) {
        // No OK button is pressed: the tests expect the app to act on the entered text alone, as
        // the wrong-PIN alert that follows typePin() shows.
        AppRun.waitUntil("the PIN dialog", () -> a.pinDialog != null && a.pinDialog.isShowing());
        ((EditText) a.pinView.findViewById(R.id.dialog_pin_input)).setText(pin);
    }

    /** Plays the camera: writes a picture of one colour into the file the app handed over, and answers. */
    static void shoot(Activity a, File target, int color) throws Exception {
        // Takes the next started-for-result intent, which must be the camera, before any file is
        // written.
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A uniform fill makes the brightness of the whole picture that colour, so rgb(25,25,30)
        // gives the "too dark" refusal and rgb(235,215,195) passes the check.
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(target)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null because the picture travels through the file that the app chose,
        // not through the result.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** The day the test started on, so that a midnight crossing does not move it. */
    static LocalDate day;

    /**
     * Compares LocalDate.toString(), an ISO yyyy-MM-dd text, with each stored attendance_date and
     * returns null when no record exists yet, which the waits treat as "not yet".
     */
    static JsonObject today() {
        String date = day.toString();
        for (JsonElement e : AppRun.server.data("attendance")) {
            if (date.equals(e.getAsJsonObject().get("attendance_date").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Plays the fingerprint sensor once the app has started the prompt. */
    static void fingerprint(AttendanceActivity a, boolean recognised) {
        // Clearing promptInfo makes the next call wait for a fresh prompt instead of reusing this
        // one.
        AppRun.waitUntil("the fingerprint prompt", () -> a.promptInfo != null);
        a.promptInfo = null;
        if (recognised) {
            // Calls the app's callback directly, the same path a recognised finger would take, so
            // the clock-in proceeds without a PIN.
            new BiometricAuthCallback(a).onAuthenticationSucceeded(null);
        } else {
            // The error path makes the screen fall back to the PIN dialog, which the first test
            // fills right after.
            new BiometricAuthCallback(a).onAuthenticationError(7, "Terlalu banyak percobaan");
        }
    }

    static String dialogText() {
        // AppRun.dialog() returns only the latest dialog while it is showing, so the wait ends
        // once an alert is up.
        AppRun.waitUntil("a dialog", () -> AppRun.dialog() != null);
        return String.join("\n", AppRun.texts(AppRun.dialog().getWindow().getDecorView()));
    }

    @Test
    public void clockInAtBranchThenClockOutByWifi() {
        start(soon());
        AttendanceActivity a = open(B1[0], B1[1], false);
        assertEquals("Kamu berada di sekitar area Kantor Pusat Jakarta.", a.noticeText.getText().toString());

        // The clock-in asks for a fresh location, which the locate() call below answers before the
        // fingerprint prompt appears.
        a.clockInButton.performClick();
        locate(a, B1[0], B1[1], false);
        fingerprint(a, true);
        AppRun.waitUntil("the clock-in", () -> "Clock Out".contentEquals(a.clockInButton.getText()));
        JsonObject rec = today();
        assertEquals("B1", rec.get("clock_in_location_id").getAsString());
        // The history shown on screen must have been reloaded with the new record at its head.
        assertEquals(rec.get("id").getAsString(), a.attendanceHistory.get(0).getId());

        // The office's access point is seen: the scan sets the location without the fused client.
        ScanResult seen = new ScanResult();
        seen.BSSID = "A4:2B:B0:11:22:34";
        shadowOf(a.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(seen));
        a.clockInButton.performClick();
        // A failed fingerprint leads to the PIN dialog, so this clock-out is confirmed with the
        // PIN.
        fingerprint(a, false);
        typePin(a, "123456");
        AppRun.waitUntil("the clock-out", () -> today().has("clock_out"));
        assertEquals("B1", today().get("clock_out_location_id").getAsString());

        // The clock stops with the screen.
        ActivityController<AttendanceActivity> closed = Robolectric.buildActivity(AttendanceActivity.class).setup();
        // Lets the second screen's startup calls finish before it is destroyed, so nothing arrives
        // after destroy().
        AppRun.settle();
        closed.pause().stop().destroy();
        Date stopped = closed.get().currentDate;
        // Three seconds on the main looper would move a clock that is still ticking; an unchanged
        // currentDate shows the tick stopped with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(stopped, closed.get().currentDate);
    }

    @Test
    public void manualAttendanceOutsideTheRadiusWithPhoto() throws Exception {
        start(soon());
        // These coordinates lie outside every office radius, so the notice reports the distance in
        // km.
        AttendanceActivity a = open(-6.30, 106.90, false);
        assertTrue(a.noticeText.getText().toString(), a.noticeText.getText().toString().endsWith("km di luar wilayah kantor."));
        a.clockInButton.performClick();
        locate(a, -6.30, 106.90, false);
        AppRun.waitUntil("the GPS confirm dialog", () -> AppRun.dialog() != null);
        // Confirming the out-of-radius dialog starts the manual attendance screen, whose intent is
        // taken below.
        AppRun.dialog().findViewById(R.id.fp_confirm_ok).performClick();
        Intent manual = AppRun.nextIntent(AttendanceManualActivity.class);
        AttendanceManualActivity m = Robolectric.buildActivity(AttendanceManualActivity.class, manual).setup().get();
        m.reasonSpinner.setSelection(3);
        m.descView.setText("Kerja dari rumah");
        // Spinner selection reaches the screen through a posted callback, so selectedIndex updates
        // only after the looper runs; index 3 is the reason the server later stores as
        // clock_in_type WFH.
        AppRun.waitUntil("the reason", () -> m.selectedIndex == 3);

        m.photoChooser.performClick();
        shoot(m, m.photoFile, Color.rgb(25, 25, 30));
        AppRun.waitUntil("the photo check", () -> !m.loadingDialog.isShowing());
        assertTrue(dialogText().contains("terlalu gelap"));
        // A refused photo also clears photoFile, so the second shoot() writes into a newly chosen
        // file.
        assertEquals(null, m.photoFile);
        AppRun.dialog().dismiss();

        m.photoChooser.performClick();
        shoot(m, m.photoFile, Color.rgb(235, 215, 195));
        AppRun.waitUntil("the photo check", () -> !m.loadingDialog.isShowing());
        assertNotNull(m.photoFile);
        m.submitButton.performClick();
        // The manual screen finishes with result 107; passing that result back to the attendance
        // screen under the same intent plays the return from it.
        assertEquals(107, shadowOf(m).getResultCode());
        shadowOf(a).receiveResult(manual, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        fingerprint(a, true);
        // The wait needs both conditions, since today() is null until the record exists and the
        // picture URL may be absent at first.
        AppRun.waitUntil("the manual clock-in", () -> today() != null && today().has("clock_in_picture_url"));
        assertEquals("WFH", today().get("clock_in_type").getAsString());
        assertEquals("Kerja dari rumah", today().get("clock_in_note").getAsString());
    }

    @Test
    public void historyTabsSortAndPaging() throws Exception {
        start(soon());
        JsonObject a1 = AppRun.server.data("attendance").get(0).getAsJsonObject();
        // Adds ten copies of A1 as H3 to H12, each 40 days further back; H12, at 480 days before
        // the start day, is the oldest, so it comes first in ascending order.
        for (int i = 3; i <= 12; i++) {
            JsonObject copy = a1.deepCopy();
            copy.addProperty("id", "H" + i);
            copy.addProperty("attendance_date", day.minusDays(i * 40).toString());
            AppRun.server.data("attendance").add(copy);
        }
        AttendanceHistoryActivity h = Robolectric.buildActivity(AttendanceHistoryActivity.class).setup().get();
        AttendanceHistoryPagerAdapter.AttendanceHistoryFragment all =
                (AttendanceHistoryPagerAdapter.AttendanceHistoryFragment) h.pagerAdapter.fragments[0];
        // With the two seeded records plus the ten copies there are twelve, so the first page
        // holds ten and scrolling to row 9 loads the remaining two.
        AppRun.waitUntil("the first page", () -> all.items.size() == 10);
        assertEquals("A2", all.items.get(0).getId());
        RecyclerView list = all.getView().findViewById(R.id.attendance_history_recycler);
        list.scrollToPosition(9);
        AppRun.waitUntil("the second page", () -> all.items.size() == 12);

        // A pull to refresh tells the list at once that its rows are gone.
        AppRun.row(list, 0);
        // SwipeRefreshLayout has no public getter for its listener, so the private field is read
        // and called as a pull gesture would.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(all.refreshLayout)).onRefresh();
        assertTrue(list.hasPendingAdapterUpdates());
        // The reload must both stop the spinner and bring the list back to its first page of ten.
        AppRun.waitUntil("the reload", () -> !all.refreshLayout.isRefreshing() && all.items.size() == 10);

        shadowOf(h).clickMenuItem(R.id.filter_icon);
        AppRun.dialog().findViewById(R.id.dialog_sort_asc).performClick();
        AppRun.dialog().findViewById(R.id.history_sort_apply).performClick();
        // The wait checks the first row, not only the size, because the reload after sorting also
        // ends at ten rows.
        AppRun.waitUntil("the ascending list", () -> all.items.size() == 10 && "H12".equals(all.items.get(0).getId()));

        TabLayout tabs = h.findViewById(R.id.history_tabs);
        assertEquals("Minggu ini", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(2).select();
        LocalDate first = day.withDayOfMonth(1);
        // Selecting the month tab must send a range from the 1st of the current month to the 1st
        // of the next.
        AppRun.waitUntil("this month", () -> new ArrayList<>(AppRun.server.requests).stream().anyMatch(r ->
                r.contains(first.toString()) && r.contains(first.plusMonths(1).toString())));
    }

    @Test
    public void detailShowsRecordPhotoAndStatus() {
        start(soon());
        JsonObject a2 = AppRun.server.data("attendance").get(1).getAsJsonObject();
        a2.addProperty("revision_number", 1);
        a2.addProperty("note", "Koreksi jam masuk");
        // The picture URL points at the server's own upload path, so the photo popup has an image
        // to load.
        a2.addProperty("clock_in_picture_url", AppRun.server.baseUrl() + "uploads/files/budi.png");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AttendanceDetailActivity.class)
                .putExtra("id", "A2").putExtra("editable", true);
        AttendanceDetailActivity d = Robolectric.buildActivity(AttendanceDetailActivity.class, open).setup().get();
        // The views are filled only after the record arrives, so the assertions below wait for
        // attendanceData.
        AppRun.waitUntil("the record", () -> d.attendanceData != null);
        assertEquals("07:55", d.clockInTimeText.getText().toString());
        assertEquals("WFH", d.clockInPositionText.getText().toString());
        assertEquals("Koreksi jam masuk", d.clockInDescText.getText().toString());
        assertEquals("17:01", d.clockOutTimeText.getText().toString());
        assertEquals(View.VISIBLE, d.statusText.getVisibility());
        d.clockInPick.performClick();
        AppRun.waitUntil("the photo popup", () -> AppRun.dialog() != null);
        AppRun.dialog().dismiss();

        shadowOf(d).clickMenuItem(R.id.edit_icon);
        // The edit screen must be started with the same record id that this detail screen shows.
        assertEquals("A2", AppRun.nextIntent(AttendanceEditActivity.class).getStringExtra("id"));
    }

    @Test
    public void correctionRequestReachesTheServer() throws Exception {
        start(soon());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AttendanceEditActivity.class).putExtra("id", "A1");
        AttendanceEditActivity e = Robolectric.buildActivity(AttendanceEditActivity.class, open).setup().get();
        // The submit button is enabled only once the record has loaded, which also fills
        // checkInBefore.
        AppRun.waitUntil("the record", () -> e.submitButton.isEnabled());
        assertEquals("08:21", e.checkInBefore.getText().toString());

        // A clock-out earlier than the clock-in is refused.
        e.correctionSpinner.setSelection(2);
        AppRun.waitUntil("clock-out only", () -> e.selectedCorrectionType == 2);
        e.manualSpinnerOut.setSelection(1);
        AppRun.waitUntil("the type", () -> e.selectedOutPosition == 1);
        e.checkOutBox.performClick();
        e.correctedOut.performClick();
        // 07:xx is earlier than the recorded clock-in of 08:21, so the picker's OK must be
        // refused.
        e.timePickerHelper.timePicker.setHour(7);
        e.timePickerHelper.findViewById(R.id.timepicker_ok).performClick();
        assertTrue(dialogText().contains("Clock out tidak boleh kurang dari Clock in."));
        AppRun.dialog().dismiss();
        // After the refusal the field keeps the recorded clock-out instead of the picked time.
        assertEquals("17:05", e.correctedOut.getText().toString());

        e.correctionSpinner.setSelection(1);
        AppRun.waitUntil("clock-in only", () -> e.selectedCorrectionType == 1);
        e.manualSpinnerIn.setSelection(1);
        AppRun.waitUntil("the type", () -> e.selectedInPosition == 1);
        View root = e.getWindow().getDecorView();
        // Forces a full layout pass so the views changed by the type selection are measured and
        // laid out before the checkbox and time field are used.
        root.requestLayout();
        AppRun.waitUntil("a layout pass", () -> !root.isLayoutRequested());
        e.checkInBox.setChecked(true);
        e.correctedIn.performClick();
        e.timePickerHelper.timePicker.setHour(7);
        e.timePickerHelper.timePicker.setMinute(55);
        e.timePickerHelper.findViewById(R.id.timepicker_ok).performClick();
        e.description.setText("Lupa clock in, sudah di kantor");
        e.clockInPhotoChooser.performClick();
        shoot(e, e.clockInPhoto, Color.rgb(235, 215, 195));
        AppRun.waitUntil("the photo check", () -> !e.progressDialog.isShowing() && e.clockInPhoto != null
                && e.clockInPhoto.getName().startsWith("IMG_"));

        // A refused upload, then a refused request, keep the form open with an alert.
        AppRun.server.expireTokens();
        e.submitButton.performClick();
        AppRun.waitUntil("the upload", () -> !e.progressDialog.isShowing() && e.submitButton.isEnabled());
        assertTrue(dialogText().contains("Silahkan coba beberapa saat lagi"));
        AppRun.dialog().dismiss();
        // A new token lets the upload through, so the next refusal comes from the request itself.
        AppRun.signIn(BUDI);
        JsonObject a1 = AppRun.server.data("attendance").get(0).getAsJsonObject();
        String owner = a1.get("attendance_user_id").getAsString();
        // Giving A1 another owner makes the server refuse the correction; the owner is restored
        // before the last submit.
        a1.addProperty("attendance_user_id", "someone else");
        e.submitButton.performClick();
        AppRun.waitUntil("the request", () -> !e.progressDialog.isShowing() && e.submitButton.isEnabled());
        assertTrue(dialogText().contains("Silahkan coba beberapa saat lagi"));
        assertTrue(!e.isFinishing());
        AppRun.dialog().dismiss();
        a1.addProperty("attendance_user_id", owner);
        e.submitButton.performClick();
        AppRun.waitUntil("the correction", () -> e.isFinishing());
        // Result 104 tells the caller that the correction was sent; the revision holds the picked
        // 07:55 and the type chosen at spinner index 1.
        assertEquals(104, shadowOf(e).getResultCode());
        JsonObject rev = AppRun.server.data("revisions").get(0).getAsJsonObject();
        assertEquals("A1", rev.get("attendance_id").getAsString());
        assertEquals("07:55:00", rev.get("clock_in").getAsString());
        assertEquals("Hadir", rev.get("clock_in_type").getAsString());
        assertTrue(rev.has("clock_in_picture_url"));
    }

    @Test
    public void correctionOfBothSidesWithEarlierPhotosIsSentOnce() throws Exception {
        start(soon());
        JsonObject a1 = AppRun.server.data("attendance").get(0).getAsJsonObject();
        a1.addProperty("clock_in_picture_url", AppRun.server.baseUrl() + "uploads/files/budi.png");
        a1.addProperty("clock_out_picture_url", AppRun.server.baseUrl() + "uploads/files/budi.png");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AttendanceEditActivity.class).putExtra("id", "A1");
        AttendanceEditActivity e = Robolectric.buildActivity(AttendanceEditActivity.class, open).setup().get();
        AppRun.waitUntil("the record", () -> e.submitButton.isEnabled());
        e.manualSpinnerIn.setSelection(1);
        e.manualSpinnerOut.setSelection(1);
        View root = e.getWindow().getDecorView();
        root.requestLayout();
        AppRun.waitUntil("a layout pass", () -> !root.isLayoutRequested() && e.selectedInPosition == 1 && e.selectedOutPosition == 1);
        e.description.setText("Koreksi masuk");
        e.descriptionOut.setText("Koreksi pulang");
        e.clockInPhotoChooser.performClick();
        shoot(e, e.clockInPhoto, Color.rgb(235, 215, 195));
        // Waits for the checked file, whose name starts with IMG_, before the clock-out photo is
        // taken.
        AppRun.waitUntil("the photo check", () -> !e.progressDialog.isShowing() && e.clockInPhoto.getName().startsWith("IMG_"));
        e.clockOutPhotoChooser.performClick();
        shoot(e, e.clockOutPhoto, Color.rgb(235, 215, 195));
        AppRun.waitUntil("the photo check", () -> !e.progressDialog.isShowing() && e.clockOutPhoto.getName().startsWith("IMG_"));
        e.submitButton.performClick();
        AppRun.waitUntil("the correction", () -> e.isFinishing());
        AppRun.settle();
        // Exactly one revision must exist after settle(), so a submit with both sides and both
        // photos sends one request.
        assertEquals(1, AppRun.server.data("revisions").size());
        // The clock-out picture URL must be the newly uploaded photo, not the earlier budi.png.
        assertTrue(!AppRun.server.data("revisions").get(0).getAsJsonObject().get("clock_out_picture_url").getAsString().endsWith("budi.png"));
    }

    @Test
    public void tooEarlyWrongPinAndMockedLocationAreRefused() {
        start(soon());
        DataStore store = new DataStore(RuntimeEnvironment.getApplication());
        // With fingerprint off the clock-in goes straight to the PIN dialog, so no fingerprint()
        // call is needed.
        store.booleanValues.put("fingerprint", false);
        store.flush();
        AttendanceActivity a = open(B1[0], B1[1], false);
        a.clockInButton.performClick();
        locate(a, B1[0], B1[1], false);
        typePin(a, "654321");
        assertTrue(dialogText().contains("PIN yang kamu masukkan salah."));
        // A wrong PIN must stop the clock-in before any POST reaches the server.
        assertTrue(new ArrayList<>(AppRun.server.requests).stream().noneMatch(r -> r.startsWith("POST")));

        // The PIN dialog opened again clocks in once; a post that cannot reach the server shows an alert.
        AppRun.dialog().dismiss();
        // Cancelling the PIN dialog lets the next click open a new one.
        a.pinView.findViewById(R.id.dialog_pin_cancel).performClick();
        a.clockInButton.performClick();
        locate(a, B1[0], B1[1], false);
        typePin(a, "123456");
        AppRun.waitUntil("the clock-in", () -> today() != null);
        AppRun.settle();
        // settle() lets any duplicate post arrive before the count, so one POST shows the clock-in
        // was sent once.
        assertEquals(1, new ArrayList<>(AppRun.server.requests).stream().filter(r -> r.startsWith("POST /api/v1/attendance/clock")).count());
        AppRun.server.stop();
        a.clockInButton.performClick();
        locate(a, B1[0], B1[1], false);
        typePin(a, "123456");
        // The progress and PIN dialogs can be the latest showing dialog too, so the wait skips
        // both to reach the alert.
        AppRun.waitUntil("the alert", () -> AppRun.dialog() != null && AppRun.dialog() != a.progressDialog && AppRun.dialog() != a.pinDialog);
        assertTrue(dialogText().contains("Silahkan coba beberapa saat lagi [ERR:0]"));

        // Restarts from the seed with a new server, since the last one was stopped.
        start(soon());

        AttendanceActivity mocked = open(B1[0], B1[1], true);
        assertTrue(mocked.isFinishing());
        assertEquals(403, shadowOf(mocked).getResultCode());

        // Three in the morning in the device's zone, for the seeded 08:00 shift.
        TimeZone zone = TimeZone.getDefault();
        // Picks a whole-hour offset in the range −11 to +12 that makes the local hour 3; for
        // example at UTC hour 20, floorMod(−6, 24) − 11 = 7 and 20 + 7 = 27, which is 3 o'clock.
        int offset = Math.floorMod(3 - LocalTime.now(ZoneOffset.UTC).getHour() + 11, 24) - 11;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        try {
            // At 03:xx the 08:00 shift is more than 3 hours away, so the clock-in must be refused
            // with the 05:00 earliest time.
            start("08:00:00");
            AttendanceActivity early = open(B1[0], B1[1], false);
            early.clockInButton.performClick();
            locate(early, B1[0], B1[1], false);
            assertTrue(dialogText().contains("Mohon tunggu hingga pukul 08:00:00 atau setidaknya 3 jam sebelum shift dimulai (05:00:00)."));
        } finally {
            // Restores the default zone even if an assertion fails, so later tests run in the
            // device's own zone.
            TimeZone.setDefault(zone);
        }
    }
}
