/*
 * Runs email and password login as a chain of OAuth requests on a Retrofit client that leaves
 * redirects to the callbacks. A click records the trimmed email, draws a fresh state, clears the
 * cookie map, locks the form and asks for authorization through LoginChallengeCallback. sendLogin
 * then posts the credentials with the joined cookies to LoginCallback. storeCookies and
 * joinCookies keep cookies between steps in the shared map. setFormEnabled ties the progress
 * dialog to the form, and closing errorDialog unlocks the form again.
 */
package id.co.melleno.mone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.GooglePlayOpenListener;
import app.LoginCallback;
import app.LoginChallengeCallback;
import app.ServerSettingsCallback;
import app.api.ApiConfig;
import app.network.api.MobileSettingsApi;
import app.network.api.OAuthApi;
import app.network.storage.DataStore;
import app.network.storage.TokenStore;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Email and password login. Each OAuth step reads the location header of the previous reply, so
 * the client here does not follow redirects.
 */
public class LoginActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;
    public AlertDialog errorDialog;
    public OAuthApi authService;
    public TokenStore session;

    public EditText emailInput;
    public EditText passwordInput;
    public View loginButton;
    public View helpButton;
    public String helpPhoneNumber;

    public String username;
    /**
     * Fixed client values; clientId, redirectUri and scope go into every authorize request.
     */
    public String redirectUri = "id.co.melleno.mone://oauth";
    public String clientId = "mone-android";
    public String clientSecret = "mone-android-secret";
    public String scope = "openid offline";
    /**
     * Regenerated on each click and sent as the OAuth state parameter.
     */
    public String state;
    /**
     * The joined cookie header that LoginRedirectCallback passes on to the authorize step.
     */
    public String cookieHeader;
    /**
     * Cookie name to "name=value", kept in arrival order; a later cookie of the same name replaces
     * the earlier one.
     */
    public final Map<String, String> cookies = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailInput = findViewById(R.id.login_email);
        passwordInput = findViewById(R.id.login_password);
        loginButton = findViewById(R.id.login_button);
        helpButton = findViewById(R.id.login_help);

        progressDialog = new ProgressDialog(this);
        // Built once and reused; its only button unlocks the form, which also dismisses the
        // progress dialog.
        errorDialog = new AlertDialog.Builder(this, R.style.Dialog)
                .setTitle("Gagal")
                .setMessage("Tidak dapat terhubung ke server")
                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setFormEnabled(true);
                    }
                })
                .create();
        session = new TokenStore(this);

        OkHttpClient client = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.create().getBaseUrl())
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        authService = retrofit.create(OAuthApi.class);

        // The help button stays hidden until the settings give a help number.
        retrofit.create(MobileSettingsApi.class).getMobileSettings()
                .enqueue(new ServerSettingsCallback(this, new DataStore(this, "secure_data")));

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so a number that arrives after the button is
                // wired is still used.
                AppUtilsKt.openWhatsApp(LoginActivity.this, helpPhoneNumber);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured here for sendLogin; the email is trimmed, but the password read later
                // is not.
                username = emailInput.getText().toString().trim();
                state = UUID.randomUUID().toString();
                // Cookies from an earlier attempt would otherwise be sent with this one.
                cookies.clear();
                // Locking the form first keeps a second tap from starting a parallel chain.
                setFormEnabled(false);

                Map<String, String> params = new HashMap<>();
                params.put("response_type", "code");
                params.put("client_id", clientId);
                params.put("redirect_uri", redirectUri);
                params.put("scope", scope);
                params.put("state", state);
                authService.getAuthorize(params).enqueue(new LoginChallengeCallback(LoginActivity.this));
            }
        });
    }

    /**
     * Posts the typed credentials for the login challenge, with the cookies collected so far.
     */
    public static void sendLogin(LoginActivity activity, String loginChallenge) {
        // Static and handed the activity; the email comes from the value captured at click, while
        // the password is read straight from the field.
        Map<String, String> body = new HashMap<>();
        body.put("email", activity.username);
        body.put("password", activity.passwordInput.getText().toString());
        // Sent so the server can tie the account to one device; AccountTest checks the refusal
        // when another device already holds it.
        body.put("device_id", AppUtilsKt.getDeviceId(activity));
        activity.authService.postLogin(body, loginChallenge, activity.joinCookies())
                .enqueue(new LoginCallback(activity));
    }

    /**
     * A disabled form shows the progress dialog; enabling it closes the dialog.
     */
    public void setFormEnabled(boolean enabled) {
        emailInput.setEnabled(enabled);
        passwordInput.setEnabled(enabled);
        loginButton.setEnabled(enabled);
        if (enabled) {
            // Guarded so that enabling the form with no dialog on screen does nothing extra.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            progressDialog.showWithMessage("Mohon tunggu...");
        }
    }

    public void showError(String message) {
        AppUtilsKt.showAlert(this, "Ooops", message);
    }

    /**
     * Keeps the name=value part of each Set-Cookie value and drops its attributes.
     */
    public void storeCookies(List<String> setCookies) {
        for (String setCookie : setCookies) {
            // Example: "sid=abc; Path=/; HttpOnly" gives pair "sid=abc", index 3 and key "sid". A
            // value with no '=' or starting with '=' has index -1 or 0 and is skipped.
            String pair = setCookie.split(";")[0].trim();
            int index = pair.indexOf('=');
            if (index > 0) {
                cookies.put(pair.substring(0, index), pair);
            }
        }
    }

    public String joinCookies() {
        // Example: sid=abc and csrf=x give "sid=abc; csrf=x"; an empty map gives an empty string.
        return TextUtils.join("; ", cookies.values());
    }

    /**
     * The dialog is not cancelable, so the update button is its only action.
     */
    public static void showUpdateDialog(final LoginActivity activity) {
        // The message starts with the app name from resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Dialog)
                .setTitle("Informasi")
                .setMessage(activity.getString(R.string.app_name)+" Versi terbaru sudah tersedia. Segera perbarui aplikasi kamu")
                .setCancelable(false)
                .setPositiveButton("Perbarui", new GooglePlayOpenListener(activity));
        builder.create().show();
    }
}
