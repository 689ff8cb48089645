/*
 * Robolectric tests that drive the real account screens against the test server AppRun starts.
 * Each test calls AppRun.server() for fresh data, may edit that data or sign in directly, then
 * builds activities. It polls with AppRun.waitUntil, since replies arrive asynchronously. The
 * static helpers build the splash and login screens, read the text of showing dialogs, press their
 * positive buttons and wait for the home greeting.
 */
package id.co.melleno.mone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.LoginCallback;
import app.network.storage.DataStore;
import app.network.storage.TokenStore;
import id.co.melleno.mone.api.model.AccessToken;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** Start and account: splash, login, help, forced update, logout, home, profile prompt and device binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The test account's email, used to log in and as the username that Home must store.
     */
    static final String BUDI = "budi.santoso@mone.example";

    /** Lets the app's calls end within the test, so no late reply reaches the next one. */
    @After
    public void settle() {
        AppRun.settle();
    }

    static MainActivity splash() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only after a request mentioning mobile_settings has been recorded; the list is
        // copied before it is searched.
        AppRun.waitUntil("the settings", () -> new ArrayList<>(AppRun.server.requests).stream().anyMatch(r -> r.contains("mobile_settings")));
        return splash;
    }

    /** The texts of every showing dialog. */
    static String dialogText() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs already dismissed, so only those still showing
            // count.
            if (dialog.isShowing()) {
                out.append(AppRun.texts(dialog.getWindow().getDecorView())).append('\n');
            }
        }
        return out.toString();
    }

    /** Presses the positive button of each showing alert. */
    static void ok() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // button1 is the positive button of an alert; dialogs without a visible one are
            // skipped.
            View button = dialog.findViewById(android.R.id.button1);
            if (dialog.isShowing() && button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        // Runs the main-thread work the clicks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // Returns as soon as the chain starts; callers wait on its outcome.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    static String greeting(HomeActivity home) {
        TextView welcome = home.findViewById(R.id.welcome_text);
        // Waits for the view to be visible before its text is read.
        AppRun.waitUntil("the greeting", () -> welcome.getVisibility() == View.VISIBLE);
        return welcome.getText().toString();
    }

    @Test
    public void launchRoutesToLoginOrHome() {
        AppRun.server();
        AppRun.allowPermissions(splash());
        // Without a session the splash goes to login, and the help number from the settings is
        // cached under mobile_settings in the secure_data store.
        AppRun.next(LoginActivity.class);
        JsonObject cached = new DataStore(RuntimeEnvironment.getApplication(), "secure_data").read("mobile_settings", JsonObject.class);
        assertEquals("6281234567890", cached.get("help_number").getAsString());

        // With a stored session the same splash goes to Home.
        AppRun.signIn(BUDI);
        splash();
        AppRun.next(HomeActivity.class);
    }

    @Test
    public void loginWithEmailAndPasswordReachesHome() {
        AppRun.server();
        logIn(BUDI, "Budi12345");
        HomeActivity home = AppRun.next(HomeActivity.class);
        // The greeting ends with the user's full name; its opening depends on the hour.
        assertTrue(greeting(home).endsWith(", Budi Santoso"));
        // The logged-in email is kept as username in the default DataStore.
        assertEquals(BUDI, new DataStore(home).prefs.getString("username", null));
    }

    @Test
    public void loginErrorsShowTheirMessages() {
        AppRun.server();
        // A wrong password and then an unknown email each get their own message, and neither
        // leaves a token stored.
        logIn(BUDI, "salah");
        AppRun.waitUntil("the wrong password message", () -> dialogText().contains("Password salah"));
        LoginActivity login = logIn("tidak.ada@mone.example", "Budi12345");
        AppRun.waitUntil("the unknown email message", () -> dialogText().contains("Email salah / belum terdaftar"));
        assertNull(new TokenStore(RuntimeEnvironment.getApplication()).loadToken());
        // A login reply with an error status, or without location and status, has no message to show.
        new LoginCallback(login).onResponse(null, Response.error(500, ResponseBody.create(null, "")));
        new LoginCallback(login).onResponse(null, Response.success(new JsonObject()));
        // Both hand-made replies end in the generic wrong-credentials message.
        AppRun.waitUntil("the wrong credentials message", () -> dialogText().contains("Email atau Kata sandi salah"));
    }

    @Test
    public void helpButtonOpensWhatsApp() {
        AppRun.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View help = login.findViewById(R.id.login_help);
        // The help button appears only once the settings carry a help number.
        AppRun.waitUntil("the help button", () -> help.getVisibility() == View.VISIBLE);
        help.performClick();
        Intent whatsApp = shadowOf(login).getNextStartedActivity();
        // The WhatsApp link is built from the help number in the settings.
        assertEquals("https://wa.me/6281234567890", whatsApp.getDataString());
    }

    @Test
    public void newerServerVersionForcesTheUpdate() {
        // The test server reports a version that the app treats as newer, which must force the
        // update dialog.
        AppRun.server().settings.addProperty("version_number", "1.0.58");
        MainActivity splash = splash();
        AppRun.waitUntil("the splash update dialog", () -> dialogText().contains("Versi terbaru sudah tersedia"));
        // The dialog cannot be dismissed without pressing the update button.
        assertFalse(shadowOf(AppRun.dialog()).isCancelable());
        ok();
        // Pressing it opens the store page for this package.
        assertEquals("market://details?id=id.co.melleno.mone", shadowOf(splash).getNextStartedActivity().getDataString());
        // Five seconds later the splash still has not moved on to another screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Login runs the same version check.
        Robolectric.buildActivity(LoginActivity.class).setup();
        AppRun.waitUntil("the login update dialog", () -> dialogText().contains("Versi terbaru sudah tersedia"));
    }

    @Test
    public void logoutFromProfileReturnsToLogin() {
        AppRun.server();
        AppRun.signIn(BUDI);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.logout_button).performClick();
        // Confirming the logout dialog returns to login and removes the stored token.
        AppRun.dialog().findViewById(R.id.logout_confirm_ok).performClick();
        AppRun.next(LoginActivity.class);
        assertNull(new TokenStore(profile).loadToken());
    }

    @Test
    public void expiredSessionLogsOut() {
        AppRun.server();
        AppRun.signIn(BUDI);
        // Tokens still saved on the device are now refused by the server. Home must show the
        // session alert and, after OK, clear them and go to login.
        AppRun.server.expireTokens();
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppRun.waitUntil("the session alert", () -> dialogText().contains("Maaf sesi login telah habis"));
        ok();
        AppRun.next(LoginActivity.class);
        assertNull(new TokenStore(RuntimeEnvironment.getApplication()).loadToken());
    }

    @Test
    public void homeShowsGreetingSlidesAndMenu() {
        AppRun.server();
        AppRun.signIn(BUDI);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // One of four time-of-day greetings, followed by the name.
        assertTrue(greeting(home).matches("Selamat (pagi|siang|sore|malam), Budi Santoso"));
        // More than one slide must load, and the pager must become visible.
        AppRun.waitUntil("the slides", () -> home.slides.size() > 1 && home.slidePager.getVisibility() == View.VISIBLE);
        RecyclerView grid = home.findViewById(R.id.home_recycler);
        // Menu order as shown; index 6, the last entry, opens the leave menu.
        assertEquals(Arrays.asList("Kehadiran", "Berita", "Edukasi", "Tentang", "Bantuan", "Kalender", "Cuti"), AppRun.texts(grid));
        grid.getChildAt(6).findViewById(R.id.home_button_text).performClick();
        assertEquals(LeaveMenuActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The avatar button opens the profile.
        home.findViewById(R.id.avatar_button).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Once Home is gone its slides stop turning.
        controller.pause().stop().destroy();
        int slide = home.currentSlide;
        // Eleven seconds of main-thread time pass, and the slide index must not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(slide, home.currentSlide);
    }

    @Test
    public void storedSessionKeepsExpiryAndRemovals() {
        AppRun.server();
        AccessToken token = new AccessToken();
        token.setAccessToken("abc");
        token.setTokenType("bearer");
        long expiry = System.currentTimeMillis() + 3600000L;
        // An absolute expiry in milliseconds is saved, and loading must give back the same value.
        token.setExpiresIn(expiry);
        TokenStore session = new TokenStore(RuntimeEnvironment.getApplication());
        session.saveToken(token);
        assertEquals(expiry, session.loadToken().getExpiresIn());

        DataStore store = session.store;
        store.stringSetValues.put("topics", new HashSet<>(Arrays.asList("notification")));
        store.flush();
        // A set written by one flush is removed by the next, and a further flush with nothing
        // queued must leave it removed.
        store.removeKeys.add("topics");
        store.flush();
        store.flush();
        assertFalse(store.prefs.contains("topics"));
    }

    @Test
    public void incompleteProfilePromptsToComplete() {
        // A KTP attachment without its url counts as missing, as a missing address does below.
        AppRun.server();
        AppRun.server.data("attachments").get(0).getAsJsonObject().remove("url");
        AppRun.signIn(BUDI);
        HomeActivity noKtp = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppRun.waitUntil("the KTP prompt", () -> noKtp.incompleteDialog != null && noKtp.incompleteDialog.isShowing());

        // Fresh server data for the second case, where a missing address triggers the prompt.
        AppRun.server();
        AppRun.server.data("members").get(0).getAsJsonObject().remove("address");
        AppRun.signIn(BUDI);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppRun.waitUntil("the prompt", () -> home.incompleteDialog != null && home.incompleteDialog.isShowing());
        // The confirm button leads to the contact edit screen.
        home.incompleteView.findViewById(R.id.completing_confirm).performClick();
        AppRun.next(InfoContactEditActivity.class);
    }

    @Test
    public void accountIsBoundToThisDevice() {
        AppRun.server();
        // Fixes this device's ANDROID_ID, which Home must send to bind the account.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        AppRun.signIn(BUDI);
        Robolectric.buildActivity(HomeActivity.class).setup();
        JsonObject user = AppRun.server.data("users").get(0).getAsJsonObject();
        // Home writes the device id into the server's user record.
        AppRun.waitUntil("the binding", () -> user.has("device_id") && !user.get("device_id").isJsonNull());
        assertEquals("device-a", user.get("device_id").getAsString());
    }

    @Test
    public void deviceConflictIsRefused() {
        AppRun.server();
        // The account is already bound to another device.
        AppRun.server.data("users").get(0).getAsJsonObject().addProperty("device_id", "device-b");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        logIn(BUDI, "Budi12345");
        AppRun.waitUntil("the login refusal", () -> dialogText().contains("Akun sudah digunakan di perangkat lain"));

        // With a stored session, the first Home saves the profile and a second Home refuses the
        // session with the same message. OK then leads to login.
        AppRun.signIn(BUDI);
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppRun.waitUntil("the stored profile", () -> new DataStore(RuntimeEnvironment.getApplication()).prefs.contains("user_profile"));
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppRun.waitUntil("the home refusal", () -> dialogText().contains("Akun sudah digunakan di perangkat lain"));
        ok();
        AppRun.next(LoginActivity.class);
    }
}
