/*
 * Shows the employee's personal details and, when started with the editable extra, lets them be
 * changed and sent to the server. In view mode most fields are disabled, and the menu opens a
 * second, editable copy of this activity for result. In edit mode the menu checks the identity and
 * tax numbers and posts the employee through ProfileApi.updateMember. Gender and birth date are
 * written into the cached EmployeeData as soon as they change, through the spinner listener and
 * onDateSet. The text fields are copied in only at save, and formatBirthDate serves both the first
 * display and later date picks.
 */
package id.co.melleno.mone;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;

import app.SameNameCheckListener;
import app.DatePickerClickListener;
import app.InfoDetailSaveCallback;
import app.attendance.ui.SpinnerAdapter;
import app.attendance.DateUtils;
import app.network.TokenManager;
import app.network.api.ProfileApi;
import app.network.storage.DataStore;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

public class InfoDetailEditActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    public boolean editable = false;
    public EditText nameInput, ktpInput, taxNameInput, taxNumberInput, bioInput;
    public TextView ktpError, taxNumberError, taxNameError;
    public CheckBox sameNameCheck;
    public TextView birthDateText;
    public Spinner genderSpinner;
    public SpinnerAdapter genderAdapter;
    /**
     * There are two fixed options: position 0 is Pria and position 1 is Wanita. The selection
     * listener and the gender mapping below both rely on this order.
     */
    public ArrayList<JsonObject> genderItems;
    public DatePickerDialog datePicker;
    public UserProfile userProfile;
    public DataStore sessionStore;
    public ProfileApi employeeService;
    public ProgressDialog progressDialog;
    public TokenManager apiManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail_edit);

        Bundle extras = getIntent().getExtras();
        // Without extras the screen stays in view mode.
        if (extras != null) editable = extras.getBoolean("editable", false);

        progressDialog = new ProgressDialog(this);

        apiManager = new TokenManager(this);
        sessionStore = apiManager.prefs;
        employeeService = apiManager.retrofit.create(ProfileApi.class);
        AppUtilsKt.setupToolbar(this, R.id.toolbar_info_detail_edit, "Ubah informasi pribadi", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // A missing cached profile or employee closes the screen. The return stops onCreate before
        // any view is bound.
        userProfile = sessionStore.read("user_profile", UserProfile.class);
        if (userProfile == null || userProfile.getEmployee() == null) {
            finish();
            return;
        }

        nameInput = findViewById(R.id.form_info_name);
        birthDateText = findViewById(R.id.form_info_birth_date);
        genderSpinner = findViewById(R.id.form_info_gender);
        ktpInput = findViewById(R.id.form_info_ktp);
        taxNameInput = findViewById(R.id.form_info_tax_name);
        sameNameCheck = findViewById(R.id.form_info_samename);
        taxNumberInput = findViewById(R.id.form_info_tax_number);
        bioInput = findViewById(R.id.form_info_bio);

        ktpError = findViewById(R.id.form_info_ktp_error);
        taxNumberError = findViewById(R.id.form_info_tax_number_error);
        taxNameError = findViewById(R.id.form_info_tax_name_error);

        genderItems = new ArrayList<>();
        JsonObject item = new JsonObject();
        item.addProperty("title", "Pria");
        genderItems.add(item);
        item = new JsonObject();
        item.addProperty("title", "Wanita");
        genderItems.add(item);

        genderAdapter = new SpinnerAdapter(this);
        genderAdapter.addAll(genderItems);
        genderSpinner.setAdapter(genderAdapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // The choice goes straight into the cached employee, not at save time. Spinner also
               // reports its first selection after layout. A gender that was empty or spelled
               // another way is then typically rewritten as Pria or Wanita without the user
               // touching it.
               if (position==0){
                       userProfile.getEmployee().setGender("Pria");
               }
               else{
                   userProfile.getEmployee().setGender("Wanita");
               }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // nameInput stays enabled in both modes; its text is written back on save.
        birthDateText.setEnabled(editable);
        genderSpinner.setEnabled(editable);
        ktpInput.setEnabled(editable);
        taxNameInput.setEnabled(editable);
        sameNameCheck.setEnabled(editable);
        taxNumberInput.setEnabled(editable);
        bioInput.setEnabled(editable);

        EmployeeData emp = userProfile.getEmployee();
        nameInput.setText(emp.getName());
        birthDateText.setText(formatBirthDate(emp.getBirthDate()));
        ktpInput.setText(emp.getIdentityNumber());
        taxNameInput.setText(emp.getTaxName());
        taxNumberInput.setText(emp.getTaxNumber());
        bioInput.setText(emp.getBio());

        // Matching ignores case. Wanita, perempuan, female and lady select position 1, and any
        // other non-empty value selects 0. An empty one leaves the spinner on its default first
        // item.
        if (!TextUtils.isEmpty(emp.getGender())) {
            if ("wanita".equalsIgnoreCase(emp.getGender()) ||
                "perempuan".equalsIgnoreCase(emp.getGender()) ||
                "female".equalsIgnoreCase(emp.getGender()) ||
                "lady".equalsIgnoreCase(emp.getGender()))
                genderSpinner.setSelection(1);
            else
                genderSpinner.setSelection(0);
        }


        // Checked only when both names exist and are equal ignoring case. This is set before the
        // listener is attached, so the initial state does not trigger SameNameCheckListener.
        if (!TextUtils.isEmpty(emp.getName()) && !TextUtils.isEmpty(emp.getTaxName())) {
            if (emp.getTaxName().equalsIgnoreCase(emp.getName())) sameNameCheck.setChecked(true);
        }
        sameNameCheck.setOnCheckedChangeListener(new SameNameCheckListener(this));
        birthDateText.setOnClickListener(new DatePickerClickListener(this));

        try {
            // The picker starts at today's date when no birth date is stored, and a stored value
            // must parse as yyyy-MM-dd. Calendar.MONTH is zero-based, which is what
            // DatePickerDialog expects. If parsing throws, the catch leaves datePicker null.
            Calendar c = Calendar.getInstance();
            if (emp.getBirthDate() != null)
                c.setTime(DateUtils.parseDate(emp.getBirthDate(), "yyyy-MM-dd"));

            // This activity is itself the OnDateSetListener, so every pick lands in onDateSet.
            datePicker = new DatePickerDialog(this, R.style.DatePickerDialog,  this,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } catch (Exception ignored) {}
    }

    // Turns "yyyy-M-d" into "d <month name> yyyy"; returns "" when the date can't be read
    public final String formatBirthDate(String date) {
        String result = "";
        try {
            // Example: 1990-07-05 splits into 1990, 7 and 5, and monthNames[6] is used. A null
            // input, fewer than three parts, a non-numeric month, or a month outside 1 to 12 all
            // throw. The catch then leaves the empty result.
            String[] dates = TextUtils.split(date, "-");
            String year = dates[0];
            String month = dates[1].replaceAll("^0", "");
            String day = dates[2].replaceAll("^0", "");

            int m = Integer.parseInt(month);
            String monthName = DateUtils.monthNames[m - 1];
            result = day + " " + monthName + " " + year;

        } catch (Exception ignore) {
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // View mode gets the edit menu and edit mode gets the save menu. onOptionsItemSelected
        // does not look at the item id, so the mode alone decides what a tap does.
        if (editable)
            getMenuInflater().inflate(R.menu.save, menu);
        else
            getMenuInflater().inflate(R.menu.edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (editable) {
            AppUtilsKt.hideKeyboard(this);

            try {
                TextView firstErrorPoint = null;

                // The checks are nested, so at most one error shows. Order: KTP empty, KTP not 16
                // chars, tax number without a trimmed name, trimmed tax name without a number, tax number
                // not 15 chars.
                ktpError.setVisibility(View.GONE);
                taxNumberError.setVisibility(View.GONE);
                taxNameError.setVisibility(View.GONE);
                // KTP length is counted on the raw text, and only exactly 16 characters pass, so a
                // 15-digit entry or one padded with a space fails. The tax name is trimmed but the
                // tax number is not, so a tax number made of spaces counts as filled.
                if(TextUtils.isEmpty(ktpInput.getText().toString())){


                    ktpError.setText("Nomor KTP wajib diisi");
                    firstErrorPoint = ktpError;
                }
                else{
                    if (ktpInput.getText().toString().length() != 16){
                        ktpError.setText("Nomor KTP harus 16 digit");
                        firstErrorPoint = ktpError;
                    }
                    else {

                            if (!TextUtils.isEmpty(taxNumberInput.getText().toString()) && TextUtils.isEmpty(taxNameInput.getText().toString().trim())) {
                                taxNameError.setText("Nama Wajib Pajak masih kosong");
                                firstErrorPoint = taxNameError;
                            } else {
                                if (!TextUtils.isEmpty(taxNameInput.getText().toString().trim()) && TextUtils.isEmpty(taxNumberInput.getText().toString())) {
                                    taxNumberError.setText("Nomor Wajib Pajak masih kosong");
                                    firstErrorPoint = taxNumberError;

                                    }
                                 else {
                                    // Example: tax number 12345 with a tax name gives the 15-digit
                                    // message. Both tax fields blank passes all three tax checks,
                                    // since each check needs at least one of them filled.
                                    if (!TextUtils.isEmpty(taxNumberInput.getText().toString()) && taxNumberInput.getText().toString().length() != 15) {
                                        taxNumberError.setText("Nomor Wajib Pajak harus 15 digit");
                                        firstErrorPoint = taxNumberError;
                                    } else {
                                        // Gender and birth date are already on the employee from
                                        // their listeners, so only the text fields are copied
                                        // here. The early return skips the error display below.
                                        // The cached employee changes before the server replies.
                                        progressDialog.showWithMessage("Mengirim data...");

                                        userProfile.getEmployee().setName(nameInput.getText().toString());
                                        userProfile.getEmployee().setIdentityNumber(ktpInput.getText().toString());
                                        userProfile.getEmployee().setBio(bioInput.getText().toString());
                                        userProfile.getEmployee().setTaxNumber(taxNumberInput.getText().toString());
                                        userProfile.getEmployee().setTaxName(taxNameInput.getText().toString());

                                        employeeService.updateMember(userProfile.getEmployee().getId(), userProfile.getEmployee())
                                                .enqueue(new InfoDetailSaveCallback(this));
                                        return true;
                                    }
                                }
                            }

                    }
                }
                // Only the one error chosen above becomes visible, and its text was already set.
                if (firstErrorPoint != null) {
                    firstErrorPoint.setVisibility(View.VISIBLE);
                }

            } catch (Exception ignored) {
                // Any exception during validation or while starting the request closes the
                // progress dialog, if it was shown.
                progressDialog.dismiss();
            }
        }
        else {
            // View mode opens a new, editable instance of this same activity with request code 0,
            // while this instance stays underneath.
            Intent intent = new Intent(this, InfoDetailEditActivity.class);
            intent.putExtra("editable", true);
            startActivityForResult(intent, 0);
        }

        return true;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, hence month + 1. The display string is left unpadded
        // because formatBirthDate strips leading zeros anyway. The stored value is padded to
        // yyyy-MM-dd, the format onCreate parses. Example: year 2001, month 2, day 7 displays from
        // 2001-3-7 and stores 2001-03-07.
        String date = year + "-" + (month + 1) + "-" + day;
        birthDateText.setText(formatBirthDate(date));
        try {
            String formattedMonth = "" + (month + 1);
            String formattedDay = "" + day;
            if (month + 1 < 10) formattedMonth = "0" + (month + 1);
            if (day < 10) formattedDay = "0" + day;
            userProfile.getEmployee().setBirthDate(year + "-" + formattedMonth + "-" + formattedDay);

        } catch (Exception ignored) {
        }
    }
}
