/*
 * Takes a password from the user and sends it, together with the stored UserProfile, through
 * ProfileApi.updateUser. The response is handled by PasswordCheckCallback. The submit button stays
 * disabled until the field holds text. When an activity started from here returns,
 * onActivityResult closes this screen as well, passing result 1 on only when request 0 came back
 * with 1.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.co.melleno.mone.api.model.UserProfile;

import app.PasswordCheckCallback;
import app.network.TokenManager;
import app.network.api.ProfileApi;
import app.attendance.TextChangeListener;
import app.util.AppUtilsKt;

public class PasswordConfirmActivity extends AppCompatActivity {

    public ProfileApi profileService;

    public UserProfile userProfile;

    public EditText passwordField;

    public View errorView;

    public Button submitButton;

    /**
     * 0 until the first tap; it matches neither drawable, so the first tap reveals the text.
     */
    public int passwordVisibleState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_password_confirm);

        TokenManager session = new TokenManager(this);
        profileService = session.retrofit.create(ProfileApi.class);
        userProfile = session.prefs.read("user_profile", UserProfile.class);

        if (userProfile == null) {
            finish();
            return;
        }
        AppUtilsKt.setupToolbar(this, R.id.toolbar_password_confirm, "Kata sandi", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        passwordField = findViewById(R.id.confirm_password);
        final Button eyeButton = findViewById(R.id.confirm_password_toggle);
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisibleState == R.drawable.ic_password_invisible) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisibleState = R.drawable.ic_password_visible;
                } else {
                    passwordVisibleState = R.drawable.ic_password_invisible;
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

                eyeButton.setBackgroundResource(passwordVisibleState);
            }
        });

        errorView = findViewById(R.id.confirm_password_error);
        errorView.setVisibility(View.GONE);

        submitButton = findViewById(R.id.confirm_password_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword(PasswordConfirmActivity.this);
            }
        });

        // Starts disabled; the text listener below enables it only while the field is non-empty.
        submitButton.setEnabled(false);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so any key-down event or the Done action submits, and
                // every editor action is consumed.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                }
                return true;
            }
        });

        passwordField.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                submitButton.setEnabled(!TextUtils.isEmpty(text));
            }
        });
    }

    /**
     * Static, so it reaches the screen's fields through the activity it is given. With empty text
     * it only shows errorView. Otherwise it locks the button and the field, hides the error and
     * sends the request; nothing in this method unlocks them again.
     */
    public static void submitPassword(PasswordConfirmActivity activity) {
        AppUtilsKt.hideKeyboardFromView(activity.passwordField);
        String password = activity.passwordField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            activity.errorView.setVisibility(View.VISIBLE);
        } else {
            activity.submitButton.setEnabled(false);
            activity.passwordField.setEnabled(false);
            activity.errorView.setVisibility(View.GONE);
            // Both fields get the same text, so the request carries the entered password as both
            // the old and the new one.
            activity.userProfile.setOldPassword(password);
            activity.userProfile.setPassword(password);
            activity.profileService.updateUser(activity.userProfile.getId(), activity.userProfile)
                    .enqueue(new PasswordCheckCallback(activity, password));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from request 0 is passed on to this screen's caller. Any other result still
        // closes the screen, without setting a result.
        if (requestCode == 0 && resultCode == 1) {
            setResult(1);
        }
        finish();
    }
}
