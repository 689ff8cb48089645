/*
 * Lets the user create a PIN, or change an existing one, and stores the value from
 * AppUtilsKt.hashPin in local storage under "pin". onCreate reads the stored hash once, and that
 * value sets the mode: when it is empty, the old-PIN row is hidden and its checks are skipped. The
 * save button checks the fields in a fixed order and stops at the first failure with an alert.
 * When every check passes, it writes and flushes the hash and finishes with result 241. Each eye
 * toggle switches its own field between masked and plain numeric input.
 */
package id.co.melleno.mone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.network.storage.DataStore;
import app.util.AppUtilsKt;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("SetTextI18n")
public class PinSetupActivity extends AppCompatActivity {

    public static final int defaultCode = 0;

    public EditText oldPinField;
    public EditText newPinField;
    public EditText confirmPinField;

    public DataStore storage;
    public View saveButton;

    public boolean hasNoPin = false;
    public String savedPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_setup);
        storage = new DataStore(this);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_pin_setup, "Buat Pin", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // get saved pin hash
        savedPin = AppUtilsKt.storedPin(storage);
        // TextUtils.isEmpty is true for both null and "", so a missing stored PIN and an empty one
        // both mean "create new PIN" mode.
        hasNoPin = TextUtils.isEmpty(savedPin);

        // find input fields
        oldPinField = findViewById(R.id.old_pin);
        newPinField = findViewById(R.id.new_pin);
        confirmPinField = findViewById(R.id.new_pin2);

        bindVisibilityToggle(R.id.old_pin_toggle, R.id.old_pin);
        bindVisibilityToggle(R.id.new_pin_toggle, R.id.new_pin);
        bindVisibilityToggle(R.id.new_pin2_toggle, R.id.new_pin2);

        // saveButton is only assigned further down, but this listener runs only on user input
        // after onCreate has finished, so by then the field is set. Any key-down event also counts
        // as submit, and returning true consumes every editor action on this field.
        confirmPinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    saveButton.performClick();
                }

                return true;
            }
        });

        saveButton = findViewById(R.id.pin_setup_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtilsKt.hideKeyboard(PinSetupActivity.this);

                String oldPin = oldPinField.getText().toString();
                String newPin = newPinField.getText().toString();
                String newPin2 = confirmPinField.getText().toString();

                if (!hasNoPin) {
                    // pin lama check
                    if (TextUtils.isEmpty(oldPin)) {
                        AppUtilsKt.showAlert(PinSetupActivity.this, "Info", "Silahkan isi PIN lama");
                        return;
                    }

                    // Only a minimum of six characters is enforced here; the old PIN is then
                    // compared against the stored hash.
                    if (oldPin.length() < 6) {
                        AppUtilsKt.showAlert(PinSetupActivity.this, "Info", "PIN Harus terdiri dari 6 digit");
                        return;
                    }

                    if (!AppUtilsKt.pinMatches(savedPin, oldPin)) {
                        AppUtilsKt.showAlert(PinSetupActivity.this, "Info", "PIN lama salah silahkan hubungi admin");
                        return;
                    }
                }

                // pin baru check
                if (TextUtils.isEmpty(newPin)) {
                    AppUtilsKt.showAlert(PinSetupActivity.this, "Info", "Silahkan isi PIN baru");
                    return;
                }

                // pin baru 2 check
                if (TextUtils.isEmpty(newPin2)) {
                    AppUtilsKt.showAlert(PinSetupActivity.this, "Info", "Konfirmasi PIN baru masih kosong");
                    return;
                }

                // length check
                if (newPin.length()  < 6 || newPin2.length() < 6) {
                    AppUtilsKt.showAlert(PinSetupActivity.this, "Info", "PIN Harus terdiri dari 6 digit");
                    return;
                }

                // value check
                if (!(newPin.equals(newPin2))) {
                    AppUtilsKt.showAlert(PinSetupActivity.this, "Info", "Konformasi PIN Baru tidak sama");
                    return;
                }

                // write the salted hash to local storage
                storage.stringValues.put("pin", AppUtilsKt.hashPin(newPin));
                // The new hash replaces any previous "pin" entry, and flush follows the put before
                // the activity finishes.
                storage.flush();

                // SecurityActivity checks for result code 241 and shows its "PIN updated"
                // snackbar.
                setResult(241);
                finish();
            }
        });


        // Both branches return early without an action bar. This is the last step of onCreate, so
        // the return only skips setting the title; the old-PIN views are hidden before that check.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (hasNoPin) {

            findViewById(R.id.old_pin_label).setVisibility(View.GONE);
            findViewById(R.id.old_pin_wrapper).setVisibility(View.GONE);

            if (actionBar == null) {
                return;
            }

            TextView title = (TextView) actionBar.getCustomView();
            title.setText("Buat PIN Baru");
        }
        else {

            if (actionBar == null) {
                return;
            }

            TextView title = (TextView) actionBar.getCustomView();
            title.setText("Ganti PIN");
        }
    }

    /**
     * Each call builds its own listener, so each field keeps a separate toggle state.
     */
    public void bindVisibilityToggle(int buttonId, int targetId) {
        View view = findViewById(buttonId);
        final EditText editText = findViewById(targetId);

        view.setOnClickListener(new View.OnClickListener() {
            // The drawable id doubles as state. It starts at 0, which matches neither drawable, so
            // the first click takes the else branch: it shows the digits and sets the "invisible"
            // icon, and the next click masks them again.
            public int toggleState = 0;

            @Override
            public void onClick(View v) {

                if (toggleState == R.drawable.ic_password_invisible) {
                    editText.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    toggleState = R.drawable.ic_password_visible;
                }
                else {
                    editText.setInputType(InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_CLASS_NUMBER);
                    toggleState = R.drawable.ic_password_invisible;
                }

                v.setBackgroundResource(toggleState);
            }
        });
    }
}
