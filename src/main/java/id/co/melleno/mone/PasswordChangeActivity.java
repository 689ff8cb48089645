/*
 * Lets the signed-in user change their password using three password fields, each with a show/hide
 * toggle, some checks on the device, and then ProfileApi.updatePassword. The UserProfile read from
 * the session preferences supplies the id for the request; without a stored profile the screen
 * closes at once. submitPassword checks the input, locks the form through setFormEnabled and
 * enqueues the request. The callback then either unlocks the form and shows the failure, or sets
 * result 1 and finishes. On a network error the form stays locked until the retry button runs
 * submitPassword again.
 */
package id.co.melleno.mone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.PasswordEdit;
import id.co.melleno.mone.api.model.UserProfile;

import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.ProfileApi;
import app.network.storage.DataStore;
import app.util.AppUtilsKt;

import retrofit2.Response;

public class PasswordChangeActivity extends AppCompatActivity {

    public TokenManager session;
    public DataStore preferences;

    public UserProfile userProfile;
    public PasswordEdit passwordEdit;
    public ProfileApi profileService;

    public EditText oldPasswordField;
    public Button oldToggleButton;

    public EditText newPasswordField;
    public Button newToggleButton;

    public EditText repeatPasswordField;
    public Button repeatToggleButton;

    /**
     * Each toggle state holds the drawable currently set on its button, or 0 before the first tap.
     * Because 0 matches neither drawable id, the first tap takes the else branch and reveals the
     * text.
     */
    public int oldPasswordToggleState;
    public int newPasswordToggleState;
    public int repeatPasswordToggleState = 0;

    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_password_change);

        session = new TokenManager(this);
        profileService = session.retrofit.create(ProfileApi.class);
        preferences = session.prefs;
        // One PasswordEdit serves every attempt, retries included; its two fields are overwritten
        // before each request.
        passwordEdit = new PasswordEdit();
        userProfile = preferences.read("user_profile", UserProfile.class);
        if (userProfile == null) {
            finish();
            return;
        }

        AppUtilsKt.setupToolbar(
                this,
                R.id.toolbar_password_change,
                "Ubah kata sandi",
                false
        ).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldPasswordField = findViewById(R.id.change_old_password);
        oldToggleButton = findViewById(R.id.change_old_password_toggle);
        oldToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between a masked text-password input type and a visible-password one,
                // and records which drawable the button now shows.
                if (oldPasswordToggleState == R.drawable.ic_password_invisible) {
                    oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    oldPasswordToggleState = R.drawable.ic_password_visible;
                } else {
                    oldPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    oldPasswordToggleState = R.drawable.ic_password_invisible;
                }

                oldToggleButton.setBackgroundResource(oldPasswordToggleState);
            }
        });

        newPasswordField = findViewById(R.id.change_new_password);
        newToggleButton = findViewById(R.id.change_new_password_toggle);
        newToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newPasswordToggleState == R.drawable.ic_password_invisible) {
                    newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordToggleState = R.drawable.ic_password_visible;
                } else {
                    newPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPasswordToggleState = R.drawable.ic_password_invisible;
                }

                newToggleButton.setBackgroundResource(newPasswordToggleState);
            }
        });

        repeatPasswordField = findViewById(R.id.change_repeat_password);
        repeatToggleButton = findViewById(R.id.change_repeat_password_toggle);
        repeatToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repeatPasswordToggleState == R.drawable.ic_password_invisible) {
                    repeatPasswordField.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    repeatPasswordToggleState = R.drawable.ic_password_visible;
                } else {
                    repeatPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    repeatPasswordToggleState = R.drawable.ic_password_invisible;
                }

                repeatToggleButton.setBackgroundResource(repeatPasswordToggleState);
            }
        });

        submitButton = findViewById(R.id.change_password_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });

        repeatPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this submits on any key-down event or on the Done
                // action. Returning true consumes every editor action either way.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                }
                return true;
            }
        });
    }

    public void submitPassword() {
        AppUtilsKt.hideKeyboard(this);
        String oldPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        String repeatPassword = repeatPasswordField.getText().toString();
        // One builder is used for every check message and for the server's refusal; only its
        // message changes between uses.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Dialog);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Gagal");
        alertDialog.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The checks run in this order and stop at the first failure. The old password is never
        // checked for emptiness; it only has to differ from the new one.
        if (TextUtils.isEmpty(newPassword)) {
            alertDialog.setMessage("Kata sandi baru tidak boleh kosong").create().show();
            return;
        }
        if (TextUtils.isEmpty(repeatPassword)) {
            alertDialog.setMessage("Ulangi kata sandi baru").create().show();
            return;
        }
        // matches must cover the whole string: "abcd1234" passes, while "abcd123" (7 characters)
        // and "abcd 1234" (contains a space) fail.
        if (!newPassword.matches("^[a-zA-Z0-9]{8,}")) {
            alertDialog.setMessage("Kata sandi minimal 8 karakter terdiri" +
                    " dari alfa numerik").create().show();
            return;
        }
        if (!repeatPassword.equals(newPassword)) {
            alertDialog.setMessage("Pengulangan Kata sandi baru tidak sama").create().show();
            return;
        }
        if (oldPassword.equals(newPassword)) {
            alertDialog.setMessage("Kata sandi baru tidak boleh sama dengan kata sandi lama").create().show();
            return;
        }

        // The form is locked before the request so it cannot be sent twice. It is unlocked only
        // when a reply that is not a network error arrives.
        setFormEnabled(false);
        passwordEdit.setOldPassword(oldPassword);
        passwordEdit.setPassword(newPassword);
        profileService.updatePassword(userProfile.getId(), passwordEdit)
                .enqueue(new ApiCallback<PasswordEdit>() {

                    @Override
                    public void handleResult(Response<PasswordEdit> response,
                                           Throwable error) {
                        // networkError and failed are flags supplied by ApiCallback; this class
                        // does not declare them.
                        if (networkError) {
                            new AlertDialog.Builder(PasswordChangeActivity.this)
                                    .setTitle("Gagal!")
                                    .setMessage("Tidak dapat terhubung ke internet")
                                    .setCancelable(false)
                                    .setPositiveButton("Coba lagi", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The retry rereads the same, still-filled fields, so
                                            // it passes the same checks and sends the request
                                            // again.
                                            submitPassword();
                                        }
                                    })
                                    .create()
                                    .show();
                            return;
                        }

                        setFormEnabled(true);
                        if (!failed) {
                            // Code 1 tells whichever activity started this one that the change
                            // succeeded.
                            setResult(1);
                            finish();
                        } else {
                            // A refusal from the server has no error; its message is in the error body.
                            String message = error != null ? error.getMessage() : response.message();
                            try {
                                // Replaces the fallback with the "message" field of the JSON error
                                // body. Any failure here, such as no body, text that is not JSON
                                // or a missing field, leaves the fallback text.
                                message = new Gson().fromJson(response.errorBody().string(), JsonObject.class).get("message").getAsString();
                            } catch (Exception ignored) {}
                            alertDialog.setMessage(message).create().show();
                        }
                    }
                });
    }

    /**
     * Switches every input and button together, so the form is either fully editable or fully
     * locked.
     */
    public void setFormEnabled(boolean enabled) {
        oldPasswordField.setEnabled(enabled);
        oldToggleButton.setEnabled(enabled);
        submitButton.setEnabled(enabled);
        newPasswordField.setEnabled(enabled);
        newToggleButton.setEnabled(enabled);
        repeatToggleButton.setEnabled(enabled);
        repeatPasswordField.setEnabled(enabled);
    }
}
