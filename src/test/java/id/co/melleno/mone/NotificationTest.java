/*
 * Robolectric tests that feed synthetic push bundles to the app's Firebase messaging service and
 * check what it stores, shows and opens. Each test starts the AppRun test server, signs in the
 * test user, then calls onMessageReceived or onNewToken directly on a service built by
 * Robolectric. The static helpers read two places: the shadow NotificationManager for what reached
 * the tray, and the "secure_data" DataStore for the per-user message history. A tap on a
 * notification is played by launching HomeActivity with the notification's saved content intent.
 * The last tests cover the boot-time alarm chain and the backup agent's configuration.
 */
package id.co.melleno.mone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.network.storage.DataStore;
import id.co.melleno.mone.api.model.NotificationObject;
import id.co.melleno.mone.api.model.UserProfile;
import id.co.melleno.mone.service.AppFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /** Lets the app's calls end within the test, so no late reply reaches the next one. */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Sign-in address of the test user; it also forms the history key "notification_" plus this
     * address in stored().
     */
    static final String BUDI = "budi.santoso@mone.example";

    /**
     * Builds a RemoteMessage from alternating key/value arguments, so the count must be even: with
     * an odd count the last key reads kv[i + 1] past the end. For example, push("type", "info",
     * "title", "Info") yields a bundle with type=info and title=Info.
     */
    static RemoteMessage push(String... kv) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            bundle.putString(kv[i], kv[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Returns every notification the shadowed manager has recorded, with no filtering by id or
     * tag.
     */
    static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * A missing history record gives an empty list, so callers can compare sizes before the first
     * message is kept; the tests treat index 0 as the newest entry.
     */
    static List<NotificationObject> stored() {
        NotificationObject history = new DataStore(RuntimeEnvironment.getApplication(), "secure_data")
                .read("notification_" + BUDI, NotificationObject.class);
        return history == null ? Collections.emptyList() : history.items;
    }

    /** J32, J34: a push of each kept type is stored, shown, and its tap opens the screen it points to. */
    @Test
    @SuppressWarnings("unchecked")
    public void keptPushesOpenTheirScreens() {
        AppRun.server();
        AppRun.signIn(BUDI);
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        Object[][] pushes = {
                {"attendance_approved", "attendance_id", "A1", AttendanceDetailActivity.class},
                {"leave_rejected", "leave_claim_id", "C1", LeaveActivity.class},
                {"leave_review", "leave_claim_id", "C2", LeaveActivity.class},
                {"leave_approved", "leave_claim_id", "C1", LeaveActivity.class},
                {"article_news", "article_id", "N1", NewsDetailActivity.class},
                {"article_educations", "article_id", "ED1", NewsDetailActivity.class}};
        for (Object[] p : pushes) {
            // The expected size after this push; waiting for exact equality ties each pass to one
            // new record. The repeated "C1" leave id still adds a record, so duplicates are not
            // merged.
            int kept = stored().size() + 1;
            // A date in the text is no version: the message keeps its type.
            service.onMessageReceived(push("type", (String) p[0], "title", "Judul", "message", "Pesan 22-12-2026", (String) p[1], (String) p[2]));
            // Polls because the record may be written after onMessageReceived returns.
            AppRun.waitUntil("the message kept", () -> stored().size() == kept);
            // The push just sent must be the newest record, at index 0.
            assertEquals(p[0], stored().get(0).type);
            // Chooses the id field from the push's id key: attendance_id compares attendanceId,
            // leave_claim_id compares leaveClaimId, any other compares articleId; for example, the
            // "article_news" row checks that articleId equals "N1".
            assertEquals(p[2], p[1].equals("attendance_id") ? stored().get(0).attendanceId
                    : p[1].equals("leave_claim_id") ? stored().get(0).leaveClaimId : stored().get(0).articleId);
            // Home is opened with the intent saved in the notification's PendingIntent, so it is
            // Home that forwards to the target screen checked on the next line.
            Robolectric.buildActivity(HomeActivity.class, shadowOf(shown().get(0).contentIntent).getSavedIntent()).setup();
            AppRun.nextIntent((Class<? extends Activity>) p[3]);
        }
    }

    /** The stored profile of a signed-in user, as Home saves it after loading. */
    static void homeLoadsTheProfile() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until Home has saved "user_profile", so later steps run with the profile already
        // stored.
        AppRun.waitUntil("the profile", () -> home.preferences.read("user_profile", UserProfile.class) != null);
    }

    static String lastShownTitle() {
        List<Notification> all = shown();
        // Null when nothing is shown, which the reminder checks read as a suppressed reminder.
        return all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    /** Sends one reminder alone, with no notification showing, and returns the title it shows, or null. */
    static String remind(AppFirebaseMessagingService service, String type) {
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Counts the clock-record requests made so far, over a copy of the request list so the
        // count works on a fixed snapshot.
        long asked = new ArrayList<>(AppRun.server.requests).stream().filter(r -> r.startsWith("GET /api/v1/attendance/clock")).count();
        // Title and message are "-", so any other title read back was produced by the app itself.
        service.onMessageReceived(push("type", type, "shift_id", "S1", "title", "-", "message", "-"));
        // Waits for a new clock-record request rather than a notification, since a suppressed
        // reminder posts nothing to wait for.
        AppRun.waitUntil("the check of " + type, () -> new ArrayList<>(AppRun.server.requests).stream()
                .filter(r -> r.startsWith("GET /api/v1/attendance/clock")).count() > asked);
        // Lets a reminder that passed its check finish posting before the title is read.
        AppRun.settle();
        return lastShownTitle();
    }

    /** J32: only the listed types are kept; attendance reminders check today's record before showing. */
    @Test
    public void storedTypesAndTodaysReminders() {
        AppRun.server();
        AppRun.signIn(BUDI);
        homeLoadsTheProfile();
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        service.onMessageReceived(push("type", "leave_approved", "title", "Cuti disetujui", "message", "Cuti kamu disetujui",
                "leave_claim_id", "C1"));
        service.onMessageReceived(push("type", "info", "title", "Info", "message", "Kantor libur"));
        AppRun.settle();
        // With no record for today yet, the clock-out reminder is suppressed and the clock-in
        // reminder shows the app's own title.
        assertEquals(null, remind(service, "attendance_out_before"));
        assertEquals("Sudah siap berangkat?", remind(service, "attendance_in_before"));
        // The "info" push and the reminders leave no record; only the leave message is kept.
        assertEquals(1, stored().size());
        assertEquals("leave_approved", stored().get(0).type);

        // With a record today that has no clock-out, the clock-out reminder shows and the clock-in one does not.
        JsonObject today = AppRun.server.data("attendance").get(1).getAsJsonObject().deepCopy();
        today.addProperty("id", "A9");
        today.addProperty("attendance_date", LocalDate.now().toString());
        today.remove("clock_out");
        AppRun.server.data("attendance").add(today);
        // Now that today has a clock-in, the clock-in reminder is suppressed and the clock-out one
        // shows.
        assertEquals(null, remind(service, "attendance_in_after"));
        assertEquals("Masih semangat? Tetap jaga stamina ya!", remind(service, "attendance_out_after"));
        assertEquals(1, stored().size());
    }

    /** The version rule: a push naming this version or an older one is not shown; a newer one sends Home to the store. */
    @Test
    public void versionedPushTexts() {
        AppRun.server();
        AppRun.signIn(BUDI);
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        // The check runs right after the call with no wait, so the "v"-prefixed version text must
        // be dropped at once; the next text differs only in its last number and is shown.
        service.onMessageReceived(push("type", "info", "title", "Pembaruan", "message", "Versi v1.0.57 sudah tersedia"));
        assertEquals(0, shown().size());
        service.onMessageReceived(push("type", "info", "title", "Pembaruan", "message", "Versi 1.0.58 sudah tersedia"));
        assertEquals(1, shown().size());

        // Opening Home with the saved tap intent must lead Home to start an activity whose data is
        // the app's store listing URI, polled for because Home may start it later.
        Robolectric.buildActivity(HomeActivity.class, shadowOf(shown().get(0).contentIntent).getSavedIntent()).setup();
        AppRun.waitUntil("the store", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && "market://details?id=id.co.melleno.mone".equals(next.getDataString());
        });
    }

    /** J33: a new push token is registered for the signed-in user. */
    @Test
    public void newTokenIsRegistered() {
        AppRun.server();
        AppRun.signIn(BUDI);
        // Calls onNewToken directly; the server's push_tokens collection must then hold exactly
        // one row carrying the token, user id and username.
        Robolectric.setupService(AppFirebaseMessagingService.class).onNewToken("fcm-token-1");
        AppRun.waitUntil("the token", () -> AppRun.server.data("push_tokens").size() == 1);
        JsonObject token = AppRun.server.data("push_tokens").get(0).getAsJsonObject();
        assertEquals("fcm-token-1", token.get("token").getAsString());
        assertEquals("U1", token.get("user_id").getAsString());
        assertEquals(BUDI, token.get("username").getAsString());
    }

    /** J35: the inbox lists the kept messages; a tap marks one read and opens its screen. */
    @Test
    public void inboxWithReadMarks() {
        AppRun.server();
        AppRun.signIn(BUDI);
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        service.onMessageReceived(push("type", "article_educations", "title", "Edukasi baru", "message", "Pelatihan K3",
                "article_id", "ED1"));
        service.onMessageReceived(push("type", "leave_review", "title", "Pengajuan cuti", "message", "Ada pengajuan cuti baru",
                "leave_claim_id", "C2"));
        AppRun.waitUntil("the messages kept", () -> stored().size() == 2);

        // The inbox lists newest first, so row 1 is the article message sent first; clicking it
        // opens the news screen with extra "id" ED1.
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.notification_recycler);
        AppRun.row(list, 1).performClick();
        assertTrue(AppRun.texts(list).containsAll(Arrays.asList("Pengajuan cuti", "Edukasi baru")));
        assertEquals("ED1", AppRun.nextIntent(NewsDetailActivity.class).getStringExtra("id"));
        // The read mark lands on stored index 1, the same message, while index 0 stays unread.
        AppRun.waitUntil("the read mark", () -> stored().get(1).read);
        assertTrue(!stored().get(0).read);
        // One unread message left: Home shows its dot and Profile the count.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(HomeActivity.class).setup().get().avatarBadge.getVisibility());
        assertEquals("1", Robolectric.buildActivity(ProfileActivity.class).setup().get().notifBadge.getText().toString());
    }

    /** J43: after boot the receiver arms a wake-up alarm half an hour on, and each alarm arms the next. */
    @Test
    public void backgroundAlarmRearmsItself() throws Exception {
        AppRun.server();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The trigger time must fall within 60,000 ms of now plus 1,800,000 ms, that is 30
        // minutes.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.waitUntil("the alarm", () -> alarms.peekNextScheduledAlarm() != null);
        // getNextScheduledAlarm takes the alarm out of the shadow's queue, so the later peek sees
        // only the alarm armed by firing this one.
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);
        assertTrue(Math.abs(first.triggerAtTime - System.currentTimeMillis() - 1800000) < 60000);

        // Sending the alarm's PendingIntent runs the receiver the way the alarm going off would.
        first.operation.send();
        AppRun.waitUntil("the next alarm", () -> alarms.peekNextScheduledAlarm() != null);
        assertEquals("id.co.melleno.mone.service.BackgroundReceiver",
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    /** J44: the backup agent hands the "secure_data" settings file to the backup. */
    @Test
    public void backupOfSecureData() {
        AppRun.server();
        MoneBackupAgent agent = Robolectric.setupBackupAgent(MoneBackupAgent.class);
        // BackupAgentHelper keeps its helpers in the private mDispatcher and mHelpers fields; the
        // helper registered as "mone_prefs" must list exactly one preferences group,
        // "secure_data".
        Map<String, Object> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        assertEquals("[secure_data]", Arrays.toString(
                (String[]) ReflectionHelpers.getField(helpers.get("mone_prefs"), "mPrefGroups")));
    }
}
