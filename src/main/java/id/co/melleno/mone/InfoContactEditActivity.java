/*
 * Edit form for the signed-in employee's address, phone number and urgent contact, saved to the
 * server through ProfileApi.updateMember. onCreate reads the cached user_profile from the session
 * store, attaches live validators to the four inputs, and then fills them from the employee
 * record. That includes the relationships entry tagged urgent_contact. The save menu reruns every
 * check in onOptionsItemSelected, writes the inputs back into that same cached EmployeeData object
 * and sends it, leaving the outcome to ContactSaveCallback. While a request is pending, the
 * progress dialog also acts as a busy flag that blocks a second submit.
 */
package id.co.melleno.mone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ContactSaveCallback;
import app.attendance.SimpleTextWatcher;
import app.network.TokenManager;
import app.network.api.ProfileApi;
import app.network.storage.DataStore;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

public class InfoContactEditActivity extends AppCompatActivity {

    public EditText addressInput, phoneInput, urgentNameInput, urgentPhoneInput;
    /**
     * Each input has a matching error TextView. The watchers and the save check both set its
     * visibility and text, so whichever wrote last decides what the user sees.
     */
    public TextView addressError, phoneError, urgentNameError, urgentPhoneError;

    public UserProfile userProfile;
    public ProgressDialog progressDialog;
    public DataStore sessionStore;
    public ProfileApi employeeService;
    public TokenManager apiManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_contact_edit);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_info_contact_edit, "Ubah informasi kontak", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        progressDialog = new ProgressDialog(this);

        apiManager = new TokenManager(this);
        sessionStore = apiManager.prefs;
        employeeService = apiManager.retrofit.create(ProfileApi.class);
        // The profile comes from local storage, not the network. Without it or its employee part
        // nothing can be shown or saved, so the screen closes. The return keeps the rest of
        // onCreate from binding views and reading a null employee.
        userProfile = sessionStore.read("user_profile", UserProfile.class);
        if (userProfile == null || userProfile.getEmployee() == null) {
            finish();
            return;
        }

        phoneInput = findViewById(R.id.form_info_phone_number);
        phoneError = findViewById(R.id.form_info_error_phone_number);

        addressInput = findViewById(R.id.form_info_address);
        addressError = findViewById(R.id.form_info_error_address);

        urgentNameInput = findViewById(R.id.form_info_urgent_contact_name);
        urgentNameError = findViewById(R.id.form_info_error_urgent_name);

        urgentPhoneInput = findViewById(R.id.form_info_urgent_contact_phone);
        urgentPhoneError = findViewById(R.id.form_info_error_urgent_phone);

        // The live checks only switch error messages and never block typing. The address only
        // needs some non-blank text after trimming.
        addressInput.addTextChangedListener(new SimpleTextWatcher(addressInput) {
            @Override
            public void onTextEdited(TextView view, String text) {
                if (TextUtils.isEmpty(view.getText().toString().trim())){
                    addressError.setVisibility(View.VISIBLE);
                    addressError.setText("Wajib Diisi");
                }
                else{
                    addressError.setVisibility(View.GONE);
                }
            }
        });
        // Checks run in the order empty, prefix, length, and the first failure wins. The prefix
        // test uses the untrimmed text while the length test trims, so a leading space fails as
        // not valid. Example: 0812345 passes the prefix but has 7 characters, below 9, so the
        // length message shows; 08123456789 has 11 and clears the error.
        phoneInput.addTextChangedListener(new SimpleTextWatcher(phoneInput) {
            @Override
            public void onTextEdited(TextView view, String text) {
                if (TextUtils.isEmpty(view.getText().toString().trim())){
                    phoneError.setVisibility(View.VISIBLE);
                    phoneError.setText("Wajib Diisi");
                }

                else if (!view.getText().toString().startsWith("08")){
                    phoneError.setVisibility(View.VISIBLE);
                    phoneError.setText("Nomor Telepon tidak valid");
                }
                else if (view.getText().toString().trim().length() < 9 || view.getText().toString().trim().length() > 13){
                    phoneError.setVisibility(View.VISIBLE);
                    phoneError.setText("Nomor Telepon minimal 9 digit dan maksimal 13 digit");

                }
                else {
                    phoneError.setVisibility(View.GONE);
                }
            }
        });

        urgentPhoneInput.addTextChangedListener(new SimpleTextWatcher(urgentPhoneInput) {
            @Override
            public void onTextEdited(TextView view, String text) {
                if (TextUtils.isEmpty(view.getText().toString().trim())){
                    urgentPhoneError.setVisibility(View.VISIBLE);
                    urgentPhoneError.setText("Wajib Diisi");
                }
                else if (!view.getText().toString().startsWith("08")){
                    urgentPhoneError.setVisibility(View.VISIBLE);
                    urgentPhoneError.setText("Nomor Telepon tidak valid");
                }
                else if (view.getText().toString().trim().length() < 9 || view.getText().toString().trim().length() > 13){
                    urgentPhoneError.setVisibility(View.VISIBLE);
                    urgentPhoneError.setText("Nomor Telepon minimal 9 digit dan maksimal 13 digit");
                }
                else {
                    // The duplicate test runs only after the urgent number passes its own checks,
                    // and only when this field changes. Editing the main phone afterwards does not
                    // rerun it, so onOptionsItemSelected checks it again.
                    if (!phoneInput.getText().toString().equals(view.getText().toString()))
                        urgentPhoneError.setVisibility(View.GONE);
                        else {
                            urgentPhoneError.setVisibility(View.VISIBLE);
                            urgentPhoneError.setText("Nomor Kontak Darurat tidak boleh sama dengan nomor telepon utama");
                    }
                }
            }
        });

        urgentNameInput.addTextChangedListener(new SimpleTextWatcher(urgentNameInput) {
            @Override
            public void onTextEdited(TextView view, String text) {
                // The empty test here does not trim, and the pattern allows horizontal whitespace.
                // A name made only of spaces therefore passes live, but fails the trimmed check on
                // save.
                if (TextUtils.isEmpty(view.getText().toString())){
                    urgentNameError.setVisibility(View.VISIBLE);
                    urgentNameError.setText("Wajib Diisi");
                }
                else{
                    // The pattern allows ASCII letters, digits, horizontal whitespace, dot,
                    // apostrophe and slash, in any amount. For example Ab. 12/c matches, while
                    // Ab-12 fails on the hyphen.
                    Pattern pattern = Pattern.compile("^[A-Za-z0-9\\h.\\'\\/]*$");
                    Matcher matcher = pattern.matcher(view.getText().toString());
                    boolean matchFound = matcher.matches();
                    if (matchFound){
                        urgentNameError.setVisibility(View.GONE);

                    }
                    else{
                        urgentNameError.setVisibility(View.VISIBLE);
                        urgentNameError.setText("Nama Kontak Darurat hanya boleh mengandung karakter petik satu ('), slash (/), titik (.), angka");
                    }

                }
            }
        });

        // The watchers are already attached, so these setText calls pass through them. Stored
        // values that break the rules can show errors as soon as the form opens.
        EmployeeData emp = userProfile.getEmployee();
        phoneInput.setText(emp.getPhoneNumber());
        addressInput.setText(emp.getAddress());
        if (emp.getRelationships() != null) {
            // Each entry is a loose map, and a non-String name or number makes the cast throw. The
            // exception is caught per entry, so the loop goes on to the rest. If several entries
            // are urgent_contact, the last one fills the fields.
            for (Map<String, Object> data : emp.getRelationships()) {
                try {
                    if ("urgent_contact".equals(data.get("relationship"))) {
                        urgentNameInput.setText((String) data.get("name"));
                        urgentPhoneInput.setText((String) data.get("phone_number"));
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valid = true;
        // All errors are hidden first and shown again by each failing check. When one field fails
        // more than one check, the later message overwrites the earlier text, so the last failing
        // check is what shows.
        addressError.setVisibility(View.GONE);
        phoneError.setVisibility(View.GONE);
        urgentNameError.setVisibility(View.GONE);
        urgentPhoneError.setVisibility(View.GONE);


        if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
            addressError.setVisibility(View.VISIBLE);
            valid = false;
        }

        // && binds tighter than ||, so this reads as (non-empty and shorter than 9) or longer than
        // 13. An empty number skips this test but still fails the 08 prefix test below. Example:
        // 12 gets the length message first, then the prefix message replaces it.
        if (!TextUtils.isEmpty(phoneInput.getText().toString().trim()) && phoneInput.getText().toString().trim().length() < 9
                || phoneInput.getText().toString().trim().length() > 13)
         {
             phoneError.setVisibility(View.VISIBLE);
             phoneError.setText("Nomor Telepon minimal 9 digit dan maksimal 13 digit");
            valid = false;
        }
        if (!phoneInput.getText().toString().startsWith("08"))
        {
            phoneError.setVisibility(View.VISIBLE);
            phoneError.setText("Nomor Telepon tidak valid");
            valid = false;
        }


        // The required test trims, and then the same pattern as the live watcher runs on the
        // untrimmed text.
        if (TextUtils.isEmpty(urgentNameInput.getText().toString().trim())) {
            urgentNameError.setVisibility(View.VISIBLE);
            valid = false;
        }
        if (!TextUtils.isEmpty(urgentNameInput.getText().toString().trim())){
            Pattern pattern = Pattern.compile("^[A-Za-z0-9\\h.\\'\\/]*$");
            Matcher matcher = pattern.matcher(urgentNameInput.getText().toString());
            boolean matchFound = matcher.matches();
            if (!matchFound){
                urgentNameError.setVisibility(View.VISIBLE);
                urgentNameError.setText("Nama Kontak Darurat hanya boleh mengandung karakter petik satu ('), slash (/), titik (.), angka");
                valid = false;
            }
        }


        // Unlike the live watcher, the urgent-phone checks here all run independently. The
        // equality test compares untrimmed text, so 0812345678 and 0812345678 followed by a space
        // count as different.
        if (TextUtils.isEmpty(urgentPhoneInput.getText().toString().trim())){
            urgentPhoneError.setVisibility(View.VISIBLE);
            urgentPhoneError.setText("Wajib diisi");
            valid = false;
        }
        if (!TextUtils.isEmpty(urgentPhoneInput.getText().toString().trim()) && urgentPhoneInput.getText().toString().trim().length() < 9
                || urgentPhoneInput.getText().toString().trim().length() > 13)
        {
            urgentPhoneError.setVisibility(View.VISIBLE);
            urgentPhoneError.setText("Nomor Telepon minimal 9 digit dan maksimal 13 digit");
            valid = false;
        }

        if (!urgentPhoneInput.getText().toString().startsWith("08"))
        {
            urgentPhoneError.setVisibility(View.VISIBLE);
            urgentPhoneError.setText("Nomor Telepon tidak valid");
            valid = false;
        }
        if (phoneInput.getText().toString().equals(urgentPhoneInput.getText().toString()))
        {
            urgentPhoneError.setVisibility(View.VISIBLE);
            urgentPhoneError.setText("Nomor Kontak Darurat tidak boleh sama dengan nomor telepon utama");
            valid = false;
        }


        // Any failed check stops here. Returning true still marks the menu click as handled.
        if (!valid) return true;

        // A showing progress dialog means a request is in flight, so another tap on save does
        // nothing until that dialog is closed.
        if (!progressDialog.isShowing()) {
            // emp is the object inside the cached userProfile. The edits below change that
            // in-memory profile directly, before the server has answered.
            EmployeeData emp = userProfile.getEmployee();
            emp.setPhoneNumber(phoneInput.getText().toString());
            emp.setAddress(addressInput.getText().toString());
            try {
                // A profile without relationships gets four blank entries: urgent_contact, couple,
                // child1 and child2. The loop below then has an urgent_contact entry to fill, and
                // the other three go out with empty name and number.
                if (emp.getRelationships() == null) {
                    emp.setRelationships(new ArrayList<Map<String, Object>>());

                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("relationship", "urgent_contact");
                    data.put("name", "");
                    data.put("phone_number", "");
                    emp.getRelationships().add(data);

                    data = new HashMap<String, Object>();
                    data.put("relationship", "couple");
                    data.put("name", "");
                    data.put("phone_number", "");
                    emp.getRelationships().add(data);

                    data = new HashMap<String, Object>();
                    data.put("relationship", "child1");
                    data.put("name", "");
                    data.put("phone_number", "");
                    emp.getRelationships().add(data);

                    data = new HashMap<String, Object>();
                    data.put("relationship", "child2");
                    data.put("name", "");
                    data.put("phone_number", "");
                    emp.getRelationships().add(data);
                }

                // Only the first urgent_contact entry is updated. If an existing list has no such
                // entry, the urgent name and phone are not put into the request.
                for (Map<String, Object> data : emp.getRelationships()) {
                    if ("urgent_contact".equals((String) data.get("relationship"))) {
                        data.put("name", urgentNameInput.getText().toString());
                        data.put("phone_number", urgentPhoneInput.getText().toString());
                        break;
                    }
                }
            } catch (Exception ignored) {
            }

            // The dialog is shown right before the call, so the guard above holds for as long as
            // the request is pending.
            progressDialog.showWithMessage("Mengirim data...");

            // The employee id selects the record, and the whole EmployeeData, relationships
            // included, is the body. Handling success and failure is left to ContactSaveCallback.
            employeeService.updateMember(emp.getId(), emp).enqueue(new ContactSaveCallback(this));
        }
        return true;
    }
}
