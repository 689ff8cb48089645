/*
 * A splash screen that sends the user to the home screen or the login screen. onCreate enables the
 * messaging service component, loads the API base URL and starts an asynchronous mobile-settings
 * request whose reply goes to SettingsVersionCallback. When the zoom animation ends, Android 13
 * and later first need the notification permission. openNextScreen then waits 500 ms and picks
 * HomeActivity when TokenStore holds a token, otherwise LoginActivity. showUpdateDialog is a
 * static helper that takes the activity as an argument.
 */
package id.co.melleno.mone;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.melleno.mone.service.AppFirebaseMessagingService;

import app.NotificationPermissionCallback;
import app.MarketRedirectListener;
import app.SettingsVersionCallback;
import app.api.ApiConfig;
import app.network.TokenManager;
import app.network.api.MobileSettingsApi;
import app.network.storage.DataStore;
import app.network.storage.TokenStore;

import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity implements Animation.AnimationListener{

    public ImageView splashLogo;
    public Animation zoomAnimation;
    /**
     * Assigned at the end of onCreate and read by openNextScreen, so the next-screen choice
     * depends on onCreate having finished.
     */
    public TokenStore session;

    public ApiConfig config;
    public String baseUrl = "";
    public Retrofit retrofit;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // Checks the notification permission before opening the next screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Without the permission, this returns before openNextScreen. Moving on is left to
            // NotificationPermissionCallback, which receives this activity.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS, null);
                return;
            }
        }

        openNextScreen();
    }
    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registered in a field initializer, so it runs while the activity is being constructed,
     * before it is started, which the Activity Result API requires. The callback receives this
     * activity so it can continue once the user answers the permission prompt.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new NotificationPermissionCallback(this)
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure the messaging service component is enabled
        try {
            ComponentName fcmService = new ComponentName(this, AppFirebaseMessagingService.class);
            PackageManager pm = getPackageManager();
            // DONT_KILL_APP keeps the running process alive when the component's state changes.
            // Any exception is dropped, so a failure here doesn't stop the splash screen.
            pm.setComponentEnabledSetting(fcmService, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_main);
        this.config = ApiConfig.create();
        this.baseUrl = this.config.getBaseUrl();
        splashLogo = findViewById(R.id.splash_logo);


        zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        zoomAnimation.setAnimationListener(this);

        // Built from the configured base URL only, with both other arguments null; this instance
        // serves only the settings request below.
        this.retrofit = TokenManager.createRetrofit(baseUrl,null,null);

        DataStore secure = new DataStore(this, "secure_data");
        MobileSettingsApi api = retrofit.create(MobileSettingsApi.class);
        // The request runs asynchronously. The callback gets this activity and the "secure_data"
        // store, which is the same preferences file that MoneBackupAgent registers for backup.
        api.getMobileSettings().enqueue(new SettingsVersionCallback(this, secure));

        session = new TokenStore(this);

    }
    public void openNextScreen() {

        Handler handler = new Handler(getMainLooper());

        // The delay is posted on the main looper, so the target screen is chosen 500 ms after this
        // call, not at the moment the animation ends.
        handler.postDelayed(new Runnable() {
            public void run() {

                // A non-null stored token counts as signed in. Only null sends the user to
                // LoginActivity.
                Class<?> target = session.loadToken() != null ? HomeActivity.class : LoginActivity.class;
                Intent intent = new Intent(MainActivity.this, target);
                // CLEAR_TOP together with finish() below keeps the splash screen off the back
                // stack, and overridePendingTransition(0, 0) switches off the transition
                // animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        }, 500);

    }

    /**
     * Static, so any caller holding the activity can show it. It is not cancelable, so back
     * presses and outside taps don't close it, and the "Perbarui" button is the only way out; its
     * MarketRedirectListener receives the activity.
     */
    public static void showUpdateDialog(final MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Dialog)
                .setTitle("Informasi")
                .setMessage(activity.getString(R.string.app_name)+" Versi terbaru sudah tersedia. Segera perbarui aplikasi kamu")
                .setCancelable(false)
                .setPositiveButton("Perbarui", new MarketRedirectListener(activity));
        builder.create().show();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
