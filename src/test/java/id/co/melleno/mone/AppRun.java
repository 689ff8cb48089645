package id.co.melleno.mone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.ProfileRepository;
import app.network.storage.DataStore;
import app.network.storage.TokenStore;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import id.co.melleno.mone.api.model.AccessToken;
import id.co.melleno.mone.api.model.UserProfile;
import mone.stub.MoneServer;
import retrofit2.Response;

/**
 * Plays the host's part for the tests and the start command: the stand-in server, the passing of time on
 * the main looper, and the launch of each screen that the app starts.
 */
public final class AppRun {

    public static MoneServer server;

    /** Starts a fresh stand-in server from its seed, stopping the last one, and points the app at it. */
    public static MoneServer server() {
        if (server != null) {
            server.stop();
        }
        try {
            server = MoneServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        System.setProperty("mone.server", server.baseUrl());
        // Android creates the manifest's content providers as the app starts; Picasso's gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider.class, "id.co.melleno.mone.com.squareup.picasso");
        return server;
    }

    /** Stores a token that the stand-in issued for the user, as a finished login would. */
    public static void signIn(String username) {
        AccessToken token = new Gson().fromJson(server.issueToken(username), AccessToken.class);
        new TokenStore(RuntimeEnvironment.getApplication()).saveToken(token);
        DataStore store = new DataStore(RuntimeEnvironment.getApplication());
        store.stringValues.put("username", username);
        store.flush();
    }

    /** Fetches the signed-in user's profile and stores it as "user_profile", as Home does. */
    public static void storeProfile() {
        Application app = RuntimeEnvironment.getApplication();
        UserProfile[] got = new UserProfile[1];
        new ProfileRepository(new TokenManager(app)).fetchProfile(new ApiCallback<UserProfile>() {
            @Override
            public void handleResult(Response<UserProfile> response, Throwable t) {
                got[0] = response.body();
            }
        });
        waitUntil("the profile", () -> got[0] != null);
        new DataStore(app).put("user_profile", got[0]).flush();
    }

    /** Lets the main looper run, with time passing, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's calls end, so that no late reply reaches the next test: the stand-in has had no new request for 500 ms. */
    public static void settle() {
        long[] last = {-1, System.currentTimeMillis()};
        waitUntil("the app's calls to end", () -> {
            if (server.requests.size() != last[0]) {
                last[0] = server.requests.size();
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] > 500;
        });
    }

    /** Waits until the app starts the given screen, then launches it as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent(type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the app starts the given screen and returns the intent, skipping other starts. */
    public static Intent nextIntent(Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        waitUntil("the start of " + type.getSimpleName(), () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && type.getName().equals(started.getComponent().getClassName())) {
                found[0] = started;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Answers the screen's permission request as a user who allows it. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        waitUntil("a permission request", () -> shadow.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The view of a list's row, once the list has laid it out on a phone-sized screen. */
    public static View row(RecyclerView list, int position) {
        waitUntil("row " + position, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The latest dialog, if it is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The screen: the activity, its visible texts, and those of a showing dialog. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            out.append("\n  ").append(text);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("\n  [dialog]");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                out.append("\n  ").append(text);
            }
        }
        return out.toString();
    }
}
