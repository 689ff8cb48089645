/*
 * Security settings screen with a fingerprint switch saved as the boolean "fingerprint" (true when
 * unset) and buttons that open PIN setup and password change. The fingerprint row is shown only
 * when BiometricManager does not report one of the listed unavailable states. Otherwise it stays
 * hidden and the preference is forced to false. onActivityResult turns child results into
 * snackbars: 1 for a password change and 241 for a PIN change.
 */
package id.co.melleno.mone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.snackbar.Snackbar;

import app.network.storage.DataStore;
import app.util.AppUtilsKt;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

public class SecurityActivity extends AppCompatActivity {

    public SwitchCompat fingerSwitch;
    public View fingerWrap;
    public DataStore storage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        // create storage...
        storage = new DataStore(this);

        // get finger saved value...
        boolean savedFingerprint = storage.prefs.getBoolean("fingerprint", true);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_security, "Keamanan", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fingerWrap = findViewById(R.id.security_finger_wrap);
        // update visibility...
        fingerWrap.setVisibility(View.GONE);

        // find views...
        fingerSwitch = findViewById(R.id.finger_switch);
        // The listener is attached before setChecked. If restoring the saved value changes the
        // switch state, the listener writes that same value back.
        fingerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                storage.booleanValues.put("fingerprint", isChecked);
                storage.flush();
            }
        });

        // set checked
        fingerSwitch.setChecked(savedFingerprint);

        // add click listeners
        View pinBtn = findViewById(R.id.security_pin_button);
        pinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show setup pin...
                Intent intent = new Intent(SecurityActivity.this, PinSetupActivity.class);
                intent.putExtra("action", 909);
                startActivityForResult(intent, 0);
            }
        });

        View passwordBtn = findViewById(R.id.security_password_button);
        passwordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecurityActivity.this, PasswordChangeActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        updateFingerprintVisibility();
    }

    /**
     * The custom layout is inserted at index 0 of the snackbar's own layout, with zero padding and
     * a transparent background, so only the custom view is visible. It is anchored to the root
     * layout of this screen.
     */
    @SuppressLint("InflateParams")
    public final void showSnackbar(String message) {
        // show snack bar
        View rootLayout = findViewById(R.id.root_layout_security);

        // show snack bar
        View layout = getLayoutInflater().inflate(R.layout.simple_snackbar, null);
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setText(message);

        Snackbar snackbar = Snackbar.make(this, rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.addView(layout, 0);
        snackbarLayout.setBackgroundResource(android.R.color.transparent);

        // show...
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            String message = "";
            // Result 1 comes from PasswordChangeActivity and result 241 from PinSetupActivity. Any
            // other result, including a cancel, shows nothing.
            if (resultCode == 1) {

                // success
                message = "Kata sandi berhasil diperbarui.";
                showSnackbar(message);

            }
            else if (resultCode == 241) {

                // add text...
                message = "PIN telah berhasil diperbarui.";
                showSnackbar(message);
            }
        }

        // Request code 301 re-runs the biometric check, so the row and the stored flag follow the
        // current device state.
        if (requestCode == 301) {
            updateFingerprintVisibility();
        }
    }

    public void updateFingerprintVisibility() {

        // check finger print support...
        BiometricManager biometricManager = BiometricManager.from(this);

        // check compat
        int statusCheck = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);

        // show...
        boolean showFinger = false;
        // Only the five listed statuses hide the row. Any other status goes to default, so success
        // and also BIOMETRIC_ERROR_NONE_ENROLLED show the switch.
        switch (statusCheck) {
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                showFinger = false;
                break;
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                showFinger = false;
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                showFinger = false;
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                showFinger = false;
                break;
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                showFinger = false;
                break;
            default:
                showFinger = true;
                break;
        }

        // update value
        if (showFinger) {
            fingerWrap.setVisibility(View.VISIBLE);
        } else {
            // write value to storage...
            fingerWrap.setVisibility(View.GONE);
            // When the row is hidden, the stored preference is overwritten with false, even if the
            // user had turned it on or the default of true had applied.
            storage.booleanValues.put("fingerprint", false);
            storage.flush();
        }
    }
}
