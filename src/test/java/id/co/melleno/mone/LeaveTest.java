/*
 * Robolectric tests for the leave screens: the menu and balance, the request form, cancelling and
 * history, and the leader's team screens. They run against the test server from AppRun, signed in
 * as the staff user or as the leader. Helpers at the bottom drive the UI: form and submit fill the
 * request form, pick answers its date dialog, decide approves or rejects through the detail
 * screen, and button checks and returns an alert's button. claim and last return the JSON objects
 * held in the server's collections, which the tests read after actions to see what was stored.
 */
package id.co.melleno.mone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import app.attendance.ui.LeaveHistoryPagerAdapter.LeaveHistoryFragment;
import app.attendance.ui.LeaveMenuAdapter;

/** Issue 10: the leave menu, balance, request, cancel and history, and the leader's team screens. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    /** Lets the app's calls end within the test, so no late reply reaches the next one. */
    @After
    public void settle() {
        AppRun.settle();
    }

    static final String BUDI = "budi.santoso@mone.example";
    /**
     * The leader, who approves the staff user's requests on the team screens.
     */
    static final String SARI = "sari.wulandari@mone.example";
    /**
     * The Monday after next: next(MONDAY) gives the first Monday strictly after today, and a week
     * is added. Run on a Monday, that lands 14 days ahead, so the date is always a future weekday.
     */
    static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).plusWeeks(1);

    @Test
    public void menuShowsTimWithBadgeForLeaderOnly() {
        AppRun.server();
        AppRun.signIn(BUDI);
        LeaveMenuActivity staff = Robolectric.buildActivity(LeaveMenuActivity.class).setup().get();
        // The staff user gets a single menu entry, with no team row.
        AppRun.waitUntil("the staff menu", () -> staff.menuItems.size() == 1);
        assertTrue(AppRun.screen(staff).contains("Pribadi"));
        assertFalse(AppRun.screen(staff).contains("Tim"));

        AppRun.signIn(SARI);
        LeaveMenuActivity leader = Robolectric.buildActivity(LeaveMenuActivity.class).setup().get();
        AppRun.waitUntil("the leader menu", () -> leader.menuItems.size() == 2);
        String screen = AppRun.screen(leader);
        // The leader's menu shows the team row with a badge of 1 under it, in AppRun.screen's
        // indented text.
        assertTrue(screen, screen.contains("Pribadi\n  Tim\n  1"));
        AppRun.row(leader.menuList, 1).performClick();
        // Tapping the second row opens the team screen.
        AppRun.nextIntent(LeaveTimActivity.class);
        // the badged row, recycled for an entry with no new requests, loses its badge
        RecyclerView.ViewHolder badged = leader.menuList.findViewHolderForAdapterPosition(1);
        // Binding position 0's data into the holder of position 1 stands for the row being
        // recycled.
        leader.menuAdapter.onBindViewHolder(badged, 0);
        assertEquals(View.GONE, ((LeaveMenuAdapter.LeaveMenuViewHolder) badged).alertBox.getVisibility());

        // a session the server no longer knows: the alert's OK leads to the login
        AppRun.server.expireTokens();
        LeaveMenuActivity expired = Robolectric.buildActivity(LeaveMenuActivity.class).setup().get();
        AppRun.waitUntil("the session alert", () -> AppRun.screen(expired).contains("Maaf sesi login telah habis"));
        // Checks the label and taps the alert's OK, which starts the login screen and closes this
        // one.
        button(DialogInterface.BUTTON_POSITIVE, "OK").performClick();
        AppRun.nextIntent(LoginActivity.class);
        assertTrue(expired.isFinishing());
    }

    @Test
    public void balanceShowsDoughnutCardsAndClaims() {
        staff();
        LeaveActivity leave = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        // Both the claims list and the per-type summary must arrive before the screen is read.
        AppRun.waitUntil("the claims", () -> leave.leaveItems.size() == 2 && leave.summaryItems.size() == 2);
        String screen = AppRun.screen(leave);
        // 14 equals the two types' remaining days, 10 and 4, added together.
        assertEquals("14", leave.balanceText.getText().toString());
        assertEquals("16", leave.totalText.getText().toString());
        assertTrue(screen, screen.contains("Cuti Tahunan\n  Tersedia 10 hari"));
        assertEquals("Cuti Bersama 4", leave.summaryItems.get(1).get("name").getAsString() + " "
                + leave.summaryItems.get(1).get("remaining").getAsInt());
        assertTrue(screen, screen.contains("Cuti Tahunan • PENDING"));
        // The add button shows for the staff user, who has a supervisor, unlike the leader below.
        assertEquals(View.VISIBLE, leave.fab.getVisibility());
        AppRun.row(leave.leaveRecycler, 0).performClick();
        // The first row is the pending claim C2, and its id is passed to the detail screen.
        assertEquals("C2", AppRun.nextIntent(LeaveDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void balanceWithoutSupervisorOrConnection() {
        // the leader has no supervisor: told so, and no add button even after the doughnut is drawn
        AppRun.server();
        AppRun.signIn(SARI);
        AppRun.storeProfile();
        LeaveActivity leave = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        // Waiting for the progress dialog to close as well checks the add button after loading has
        // ended, not before.
        AppRun.waitUntil("the balance", () -> leave.summaryItems.size() == 1 && !leave.progressDialog.isShowing());
        assertEquals(View.GONE, leave.fab.getVisibility());
        // no connection: the loading dialog closes under the connection alert
        AppRun.server.stop();
        LeaveActivity offline = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        AppRun.waitUntil("the connection alert", () -> AppRun.screen(offline).contains("Koneksi Gagal"));
        assertFalse(offline.progressDialog.isShowing());
    }

    @Test
    public void staffSubmitsRequest() {
        staff();
        // Monday to Tuesday: 2 days, pending, with E2 as approver.
        LeaveFormActivity form = submit(MONDAY, MONDAY.plusDays(1), "Acara keluarga");
        // Result code 111 reports a sent request to the caller.
        assertEquals(111, shadowOf(form).getResultCode());
        JsonObject claim = last("claims");
        assertEquals(MONDAY + "|" + MONDAY.plusDays(1) + "|PENDING|E2|2", claim.get("date_start").getAsString() + "|"
                + claim.get("date_end").getAsString() + "|" + claim.get("status").getAsString() + "|"
                + claim.get("approver_id").getAsString() + "|" + claim.get("total_days").getAsInt());

        // edit it: the form loads the claim with its own end date, and sends the change
        Intent intent = new Intent().putExtra("editable", true).putExtra("id", claim.get("id").getAsString());
        LeaveFormActivity edit = Robolectric.buildActivity(LeaveFormActivity.class, intent).setup().get();
        // The reason text being filled and the dialog closed mark the claim as loaded.
        AppRun.waitUntil("the claim", () -> edit.reasonInput.getText().length() > 0 && !edit.loadingDialog.isShowing());
        // The end date field shows dd/MM/yyyy and must hold the claim's own end, not a default.
        assertEquals(MONDAY.plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                edit.endDateText.getText().toString());
        edit.reasonInput.setText("Acara keluarga besar");
        edit.submitButton.performClick();
        AppRun.waitUntil("the change to be sent", edit::isFinishing);
        // claim is the server's own object, so it shows the change: a new reason and the same end
        // date.
        assertEquals("Acara keluarga besar|" + MONDAY.plusDays(1), claim.get("reason").getAsString() + "|"
                + claim.get("date_end").getAsString());
    }

    @Test
    public void staffCancelsPendingClaim() {
        staff();
        // C2 is the seeded pending claim.
        Intent intent = new Intent().putExtra("editable", true).putExtra("id", "C2");
        LeaveDetailActivity detail = Robolectric.buildActivity(LeaveDetailActivity.class, intent).setup().get();
        AppRun.waitUntil("the claim", () -> detail.statusText.getVisibility() == View.VISIBLE);
        // A pending claim is labelled "Diajukan".
        assertEquals("Diajukan", detail.statusText.getText().toString());
        detail.cancelButton.performClick();
        button(DialogInterface.BUTTON_POSITIVE, "OK Batalkan").performClick();
        AppRun.waitUntil("the screen to close", detail::isFinishing);
        // Result code 112 reports a cancel to the caller.
        assertEquals(112, shadowOf(detail).getResultCode());
        assertEquals("CANCELED", claim("C2").get("status").getAsString());
    }

    @Test
    public void historyFiltersByTypeAndStatus() {
        staff();
        LeaveHistoryActivity history = Robolectric.buildActivity(LeaveHistoryActivity.class).setup().get();
        // One outer tab for each leave type.
        AppRun.waitUntil("the tabs", () -> history.tabLayout.getTabCount() == 2);
        assertEquals("Cuti Tahunan", history.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Cuti Bersama", history.tabLayout.getTabAt(1).getText().toString());
        LeaveHistoryFragment page = (LeaveHistoryFragment) history.pages.get(0);
        // The first type's page starts on its all-claims tab, with both claims.
        AppRun.waitUntil("all claims", () -> page.items.size() == 2);
        // The inner tab at index 2 filters to approved claims, leaving only C1.
        page.tabLayout.selectTab(page.tabLayout.getTabAt(2));
        AppRun.waitUntil("the approved claims", () -> page.items.size() == 1 && !page.refreshLayout.isRefreshing());
        assertEquals("C1", page.items.get(0).get("id").getAsString());
        // "Cuti Bersama" has only the tabs Semua and Ditolak
        AppRun.server.data("claims").add(new Gson().fromJson("{\"id\":\"C9\",\"attendance_user_id\":\"E1\",\"leave_allocation_id\":"
                + "\"AL2\",\"date_start\":\"" + LocalDate.now().getYear() + "-01-05\",\"date_end\":\"" + LocalDate.now().getYear() + "-01-05\",\"total_days\":1,\"status\":\"REJECTED\"}", JsonObject.class));
        // The claim C9 is added before this page is first shown, so its first load includes it.
        history.viewPager.setCurrentItem(1);
        // The second page's view exists only after the pager has created it.
        AppRun.waitUntil("the second page", () -> history.pages.get(1).getView() != null);
        LeaveHistoryFragment bersama = (LeaveHistoryFragment) history.pages.get(1);
        // With only two inner tabs here, index 1 is the rejected filter.
        bersama.tabLayout.selectTab(bersama.tabLayout.getTabAt(1));
        assertEquals("Ditolak", bersama.tabLayout.getTabAt(1).getText().toString());
        AppRun.waitUntil("the rejected claims", () -> bersama.items.size() == 1 && !bersama.refreshLayout.isRefreshing());
        assertEquals("C9", bersama.items.get(0).get("id").getAsString());
    }

    @Test
    public void leaderSeesTeamRequests() {
        AppRun.server();
        AppRun.signIn(SARI);
        LeaveTimActivity tim = Robolectric.buildActivity(LeaveTimActivity.class).setup().get();
        // The leader sees the staff user's one pending request.
        AppRun.waitUntil("the team requests", () -> tim.items.size() == 1);
        String screen = AppRun.screen(tim);
        assertTrue(screen, screen.contains("Budi Santoso\n  Staf Administrasi"));
        RecyclerView list = tim.findViewById(R.id.leave_tim_recycler);
        AppRun.row(list, 0).performClick();
        Intent intent = AppRun.nextIntent(LeaveTimDetailActivity.class);
        // a row that showed a photo, recycled for a member with none, drops that photo
        ImageView image = AppRun.row(list, 0).findViewById(R.id.content_leave_tim_image);
        // A distinct drawable, so an identity check can show it was replaced.
        Drawable photo = new ColorDrawable(Color.RED);
        image.setImageDrawable(photo);
        tim.items.get(0).getAsJsonObject("attendance_user").addProperty("avatar", "");
        list.getAdapter().onBindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        // Compared by identity: any other drawable, or none, passes.
        assertTrue(image.getDrawable() != photo);
        // The detail intent carries the claim id, the member's name, the type, the days left and
        // the reason.
        assertEquals("C2|Budi Santoso|Cuti Tahunan|10|Urusan keluarga", intent.getStringExtra("leave_id") + "|"
                + intent.getStringExtra("full_name") + "|" + intent.getStringExtra("leave_name") + "|"
                + intent.getIntExtra("remaining", -1) + "|" + intent.getStringExtra("reason"));
    }

    /** Done-when of issue 10: a request the staff user submits is rejected under "Tim"; another is approved. */
    @Test
    public void leaderRejectsOneAndApprovesAnother() {
        staff();
        // A one-day request on MONDAY, added to the seeded pending C2.
        submit(MONDAY, MONDAY, "Keperluan pribadi");
        // The newest claim is the last one in the server's collection.
        String created = last("claims").get("id").getAsString();

        AppRun.signIn(SARI);
        LeaveTimActivity tim = Robolectric.buildActivity(LeaveTimActivity.class).setup().get();
        AppRun.waitUntil("the team requests", () -> tim.items.size() == 2);
        decide(tim, created, R.id.leave_tim_detail_reject, "OK Tolak");
        assertEquals("REJECTED", claim(created).get("status").getAsString());
        // A decided request leaves the team list after the reload.
        assertEquals(1, tim.items.size());
        decide(tim, "C2", R.id.leave_tim_detail_approve, "OK Setuju");
        assertEquals("APPROVED", claim("C2").get("status").getAsString());
    }

    @Test
    public void leaderTeamHistory() {
        AppRun.server();
        AppRun.signIn(SARI);
        LeaveTimRiwayatActivity history = Robolectric.buildActivity(LeaveTimRiwayatActivity.class).setup().get();
        AppRun.waitUntil("the team history", () -> history.items.size() == 1);
        String screen = AppRun.screen(history);
        assertTrue(screen, screen.contains("Budi Santoso\n  Staf Administrasi"));
        // The approved claim shows the "Disetujui" label.
        assertTrue(screen, screen.contains("Disetujui"));
        RecyclerView list = history.findViewById(R.id.leave_tim_riwayat_recycler);
        AppRun.row(list, 0).performClick();
        Intent intent = AppRun.nextIntent(LeaveTimDetailActivity.class);
        // the row, recycled for another leave whose member has a null avatar, no longer opens the first one
        JsonObject other = history.items.get(0).deepCopy();
        other.addProperty("id", "C7");
        other.getAsJsonObject("attendance_user").add("avatar", JsonNull.INSTANCE);
        history.items.set(0, other);
        list.getAdapter().onBindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        AppRun.row(list, 0).performClick();
        // No activity was started, so the rebound row no longer opens the claim it showed first.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The intent saved from the first click still opens the detail screen. For an already
        // decided claim, it hides the approve and reject buttons.
        LeaveTimDetailActivity detail = Robolectric.buildActivity(LeaveTimDetailActivity.class, intent).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.leave_tim_detail_buttons).getVisibility());
        assertEquals("Disetujui oleh atasan", ((TextView) detail.findViewById(R.id.leave_tim_detail_status)).getText().toString());
    }

    @Test
    public void formRules() {
        staff();
        // Only 2 days remain on the first allocation.
        AppRun.server.data("allocations").get(0).getAsJsonObject().addProperty("remaining", 2);
        LeaveFormActivity form = form();
        // a weekend date is refused by the picker
        pick(form, form.startDateText, MONDAY.minusDays(2));
        assertEquals("", form.startDateText.getText().toString());
        // beyond the remaining days (2): Monday to Wednesday
        pick(form, form.startDateText, MONDAY);
        // Monday to Wednesday is 3 working days, over the 2 remaining.
        pick(form, form.endDateText, MONDAY.plusDays(2));
        assertEquals("Tanggal berakhir cuti melebihi limit", form.counterText.getText().toString());
        // the end before the start
        pick(form, form.endDateText, MONDAY);
        // A start after the end brings up the ordering message.
        pick(form, form.startDateText, MONDAY.plusDays(1));
        assertEquals("Tanggal berakhir cuti harus lebih dari tanggal mulai cuti", form.counterText.getText().toString());
        // Moving the start back to Monday gives a valid one-day range.
        pick(form, form.startDateText, MONDAY);
        assertTrue(form.datesValid);
        // an empty reason keeps submit off
        assertFalse(form.submitButton.isEnabled());
        form.reasonInput.setText("Acara keluarga");
        assertTrue(form.submitButton.isEnabled());
        // a conflict (409): the same day as a pending request
        AppRun.server.data("claims").get(1).getAsJsonObject().addProperty("date_start", MONDAY.toString());
        AppRun.server.data("claims").get(1).getAsJsonObject().addProperty("date_end", MONDAY.toString());
        form.submitButton.performClick();
        AppRun.waitUntil("the conflict alert", () -> AppRun.screen(form).contains("CONFLICT"));
        // The alert shows the status text and the server's message in parentheses.
        assertTrue(AppRun.screen(form).contains("(CONFLICT: Tanggal cuti sudah pernah diajukan)"));
    }

    @Test
    public void formCountsWorkingDaysOverTwoWeekends() {
        staff();
        // Raising max_claim to 10 lets seven days stay within the limit.
        AppRun.server.data("allocations").get(0).getAsJsonObject().addProperty("max_claim", 10);
        LeaveFormActivity form = form();
        // Friday to the Monday ten days later: two weekends, 7 working days
        pick(form, form.startDateText, MONDAY.minusDays(3));
        pick(form, form.endDateText, MONDAY.plusDays(7));
        String counter = form.counterText.getText().toString();
        assertTrue(counter, counter.endsWith("Jumlah cuti yang akan diambil 7 hari"));
    }

    // ---- acting as the user ----

    /** A fresh stand-in, the staff user signed in, and the profile cached as Home caches it. */
    static void staff() {
        AppRun.server();
        AppRun.signIn(BUDI);
        AppRun.storeProfile();
    }

    static LeaveFormActivity form() {
        // Two leave types must be loaded and the loading dialog closed before a type can be
        // chosen.
        LeaveFormActivity form = Robolectric.buildActivity(LeaveFormActivity.class).setup().get();
        AppRun.waitUntil("the leave types", () -> form.leaveTypes.size() == 2 && !form.loadingDialog.isShowing());
        // Choosing position 1 sets selectedAllocation, which the date rules depend on.
        form.leaveTypeSpinner.setSelection(1);
        AppRun.waitUntil("the type", () -> form.selectedAllocation != null);
        return form;
    }

    /**
     * Fills and sends a request, then waits for the form to close; the finished form is returned
     * so its result code can be read.
     */
    static LeaveFormActivity submit(LocalDate start, LocalDate end, String reason) {
        LeaveFormActivity form = form();
        pick(form, form.startDateText, start);
        pick(form, form.endDateText, end);
        form.reasonInput.setText(reason);
        form.submitButton.performClick();
        AppRun.waitUntil("the request to be sent", form::isFinishing);
        return form;
    }

    /** Taps the date field and picks the day in its dialog. */
    static void pick(LeaveFormActivity form, TextView field, LocalDate day) {
        field.performClick();
        AppRun.waitUntil("the date picker", () -> AppRun.dialog() instanceof DatePickerDialog);
        DatePickerDialog dialog = (DatePickerDialog) AppRun.dialog();
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until another dialog, or none, is current keeps the next pick from finding this
        // closing one.
        AppRun.waitUntil("the picker to close", () -> AppRun.dialog() != dialog);
    }

    /** Opens the team request with the given id and confirms the decision in its dialog. */
    static void decide(LeaveTimActivity tim, String id, int buttonId, String confirm) {
        // Linear scan for the row with that id; it throws if the id is absent.
        int i = 0;
        while (!id.equals(tim.items.get(i).get("id").getAsString())) {
            i++;
        }
        AppRun.row(tim.findViewById(R.id.leave_tim_recycler), i).performClick();
        Intent intent = AppRun.nextIntent(LeaveTimDetailActivity.class);
        // The detail is built on its own, not started by tim, so its result never reaches tim by
        // itself.
        LeaveTimDetailActivity detail = Robolectric.buildActivity(LeaveTimDetailActivity.class, intent).setup().get();
        detail.findViewById(buttonId).performClick();
        button(DialogInterface.BUTTON_POSITIVE, confirm).performClick();
        AppRun.waitUntil("the decision", detail::isFinishing);
        // Result code 2 reports a decision.
        assertEquals(2, shadowOf(detail).getResultCode());
        // Delivers that result to tim by hand, which makes it reload its list.
        tim.onActivityResult(0, 2, null);
        AppRun.waitUntil("the reload", () -> !tim.progressDialog.isShowing());
    }

    static View button(int which, String label) {
        Dialog dialog = AppRun.dialog();
        // Assumes the current dialog is an AlertDialog; the label check makes a wrong dialog fail
        // here rather than later.
        TextView button = ((AlertDialog) dialog).getButton(which);
        assertEquals(label, button.getText().toString());
        return button;
    }

    /**
     * Returns the server's own object, so later status changes can be read from it. A missing id
     * fails the test.
     */
    static JsonObject claim(String id) {
        for (JsonElement e : AppRun.server.data("claims")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no claim " + id);
    }

    static JsonObject last(String collection) {
        // The last element of the collection; an empty collection throws on index -1.
        return AppRun.server.data(collection).get(AppRun.server.data(collection).size() - 1).getAsJsonObject();
    }
}
